/*
 * Shows one switch that turns an automatic media link on or off for the Consts.MELink type passed
 * in the arguments. The state lives in the MediaLinkHelper2 returned by Controller.getInstance().
 * setFromDB sets the switch from the helper before setListeners attaches the change listener, so
 * showing the stored state writes nothing back. Turning the switch on stores a new Query and a
 * Link whose url is "AUTO" for that type; turning it off sets both to null. Only the NETFLIX and
 * AMEDIATEKA cases are handled; any other type leaves the switch unchecked and ignores toggles.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.MediaLinkHelper2;
import su.priritia.linguacloud.view.ToolbarView;

public class SimpleSetLinkFragment extends BaseFragment {

    private static final String TAG = "SimpleSetLinkFragment";

    private ToolbarView toolbar;
    private Switch linkSwitch;

    private String switchName;
    private Consts.MELink type;
    /**
     * Taken from Controller.getInstance() when the fragment object is constructed; all reads and
     * writes go through this one helper.
     */
    private MediaLinkHelper2 meh = Controller.getInstance().getMeHelper();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switchName = getArguments().getString("LINK_NAME");
        // The type must be present: setViews calls getN() on it, and the switch statements in
        // setFromDB and the listener use it.
        type = (Consts.MELink) getArguments().getSerializable("LINK_TYPE");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.SIMPLE_SET_LINK;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_set_link, container, false);
        setViews(view);
        setToolbar();
        setFromDB();
        // The listener is attached after setFromDB, so the setChecked(true) there does not fire
        // onCheckedChanged.
        setListeners();
        return view;
    }

    private void setFromDB() {
        // The switch starts unchecked, and is checked only when the helper already has the
        // matching link enabled.
        switch (type) {
            case NETFLIX:
                if (meh.isNetflix())
                    linkSwitch.setChecked(true);
                break;
            case AMEDIATEKA:
                if (meh.isAmediateka())
                    linkSwitch.setChecked(true);
                break;
        }
    }

    private void setListeners() {
        linkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (type) {
                    case NETFLIX:
                        if (isChecked) {
                            // When turned on, the query is stored before the link; when turned
                            // off, the link is cleared before the query.
                            meh.setqNetflix(new Query(), getContext());
                            Link l = new Link();
                            l.setUrl("AUTO");
                            meh.setlNetflix(l, getContext());
                        } else {
                            // Clearing passes null for both the link and the query, so the
                            // helper's check for this type should then report the link as off.
                            meh.setlNetflix(null, getContext());
                            meh.setqNetflix(null, getContext());
                        }
                        break;
                    case AMEDIATEKA:
                        if (isChecked) {
                            meh.setqAmediateka(new Query(), getContext());
                            Link l = new Link();
                            l.setUrl("AUTO");
                            meh.setlAmediateka(l, getContext());
                        } else {
                            meh.setlAmediateka(null, getContext());
                            meh.setqAmediateka(null, getContext());
                        }
                        break;
                }
            }
        });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.set_link_fragment);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        linkSwitch = (Switch) view.findViewById(R.id.swSimpleSetLink);
        // The switch label comes from type.getN(), not from the "LINK_NAME" argument.
        linkSwitch.setText(type.getN());
    }
}
