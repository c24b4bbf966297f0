/*
 * Asks whether a word list's content is meant for children and passes the answer on to category
 * selection. onCreate reads the list id from the arguments, and onCreateView finds the views,
 * starts in the NO state and shows its description. The radio listener keeps state and
 * isForChildren in step and refreshes the description on each change. Continue opens category
 * selection with both values, and the info frame opens a FAQ page.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.view.ToolbarView;

public class CheckContentFragment extends BaseFragment {

    private static final String TAG = "CheckContentFragment";

    private RadioGroup rg;
    private RadioButton rbNo;
    private RadioButton rbYes;
    private FrameLayout info;
    private TextView tvContinue;
    private ToolbarView toolbar;
    private TextView rbDesc;

    /**
     * Starts false to match the initial NO state; only the radio listener changes it.
     */
    private boolean isForChildren;
    private int listID;
    /**
     * Selects the description text shown under the radio buttons.
     */
    private DescState state;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "wordlist_id"; Bundle.getInt returns 0 when the key is absent.
        listID = getArguments().getInt("wordlist_id");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CHECK_CONTENT;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_content, container, false);
        setViews(view);
        // Must be set before setDesc, which reads the description resource from state.
        state = DescState.NO;
        setToolbar();
        setDesc();
        setListeners();
        return view;
    }

    private void setDesc() {
        rbDesc.setText(state.getText());
    }

    private void setListeners() {
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the no button's id maps to NO; every other checked id maps to YES.
                if (i == rbNo.getId()) {
                    state = DescState.NO;
                    isForChildren = false;
                } else {
                    state = DescState.YES;
                    isForChildren = true;
                }
                setDesc();
            }
        });
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toFAQ();
            }
        });
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinue();
            }
        });
    }


    private void onContinue() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FOR_CHILDREN", isForChildren);
        // The list id is passed on under the same key it arrived with, next to the children flag.
        bundle.putInt("wordlist_id", listID);
        switchFragment(Fragments.SELECT_CATEGORY, bundle);
    }

    private void toFAQ() {
        Bundle bundle = new Bundle();
        bundle.putString("FAQ_TYPE", "p6");
        switchFragment(Fragments.FAQ, bundle);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.check_content_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // The null check keeps a click that arrives after the fragment is detached from
                // calling into a missing activity.
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        rg = (RadioGroup) view.findViewById(R.id.rgContent);
        rbNo = (RadioButton) view.findViewById(R.id.radioButton1);
        rbYes = (RadioButton) view.findViewById(R.id.radioButton2);
        info = (FrameLayout) view.findViewById(R.id.frameInfo);
        tvContinue = (TextView) view.findViewById(R.id.tvContinue);
        rbDesc = (TextView) view.findViewById(R.id.tvRBdesc);
    }

    /**
     * Ties each answer to the string resource shown as its description.
     */
    private enum DescState {

        NO(R.string.no_for_children),
        YES(R.string.yes_for_children);

        @StringRes
        private int text;

        DescState(int text) {
            this.text = text;
        }

        public int getText() {
            return text;
        }
    }
}
