/*
 * Shows a screen with a toolbar title, a radio group and a description text from its layout. The
 * toolbar's back button calls the activity's onBackPressed.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.view.ToolbarView;

public class ListsAutoTuningFragment extends BaseFragment {

    private static final String TAG = "ListsAutoTuningFragment";

    private ToolbarView toolbar;
    private RadioGroup radioGroup;
    private TextView rgDesc;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.LISTS_AUTO_TUNING;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lists_autotuning, container, false);
        setViews(view);
        // The toolbar can be set up only after setViews has bound it.
        setToolbar();
        return view;
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_lists_auto_tuning_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogAutoTuning);
        rgDesc = (TextView) view.findViewById(R.id.tvCheckDesc);
    }
}
