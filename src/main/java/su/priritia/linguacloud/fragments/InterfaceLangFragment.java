/*
 * Lets the user choose the interface language with two radio buttons and stores the choice through
 * Preferences as an integer, 0 for radioButton1 and 1 for radioButton2. onCreateView binds the
 * views, registers the change listener, sets up the toolbar and then checks the button matching
 * the stored value. Every later step reads the fields that setViews fills in.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.view.ToolbarView;

public class InterfaceLangFragment extends BaseFragment {
    private static final String TAG = "InterfaceLangFragment";
    private RadioGroup radioGroup;
    private RadioButton radioButtonRu;
    private RadioButton radioButtonEn;
    private ToolbarView toolbar;



    @Override
    protected Fragments getFragmentType() {
        return Fragments.INTERF_LANG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interface_lang, container, false);
        setViews(view);
        setListeners();
        setToolbar();

        // Runs after setListeners, so checking a button here fires the group listener, which
        // writes the same stored value back.
        getLang();

        return view;
    }

    private void getLang() {
        // A stored 0 checks radioButtonRu and a 1 checks radioButtonEn. Any other value matches no
        // case and leaves both unchecked.
        switch (Preferences.getUserLang(getActivity())) {
            case 0:
                radioButtonRu.setChecked(true);
                break;
            case 1:
                radioButtonEn.setChecked(true);
                break;
        }
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_interface_lang_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // Back navigation goes through the activity's own back handling rather than
                // removing this fragment directly.
                getActivity().onBackPressed();
            }
        });
    }

    private void setListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // i is the id of the newly checked view, or -1 when the group's selection is
                // cleared.
                changeInterLang(i);
            }
        });
    }

    private void setViews(View view) {
        radioGroup = (RadioGroup)  view.findViewById(R.id.radiogInterLang);
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        radioButtonRu = (RadioButton) view.findViewById(R.id.radioButton1);
        radioButtonEn = (RadioButton) view.findViewById(R.id.radioButton2);
    }

    /**
     * The id is matched against the two bound buttons. An id of -1, or any other id, matches
     * neither, so nothing is saved. For example, checking radioButton2 saves 1.
     */
    private void changeInterLang(int i) {

        if (i == radioButtonRu.getId()) {
            Preferences.saveUserLang(getActivity(), 0);
        } else if (i == radioButtonEn.getId()) {
            Preferences.saveUserLang(getActivity(), 1);
        }
    }
}
