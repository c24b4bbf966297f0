/*
 * Shows the settings menu. Each row opens a destination screen through switchFragment, and the
 * toolbar's back button hands off to the activity's back handling. setViews must fill the row
 * fields before setListeners attaches click handlers to them. The parent control row picks its
 * destination from whether the current user is a kid.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.view.SettingView;
import su.priritia.linguacloud.view.ToolbarView;

public class SettingsMainFragment extends BaseFragment {
    private static final String TAG = "SettingsMainFragment";

    private ToolbarView toolbar;
    /**
     * One row per menu entry; each row is looked up by id in setViews and gets its click listener
     * in setListeners.
     */
    private SettingView
            setVideoGuide,
            setMyProfile,
            setMyAchievements,
            setMyVocabulary,
            setFAQ,
            setFeedback,
            setParentControl,
            setPremium;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.SETTINGS_MAIN;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_settings_new, container, false);

        setViews(ret);
        setToolbar();
        setListeners();

        return ret;
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_settings_title);


        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // get back to previous fragment
                getActivity().onBackPressed();
            }
        });
    }

    private void setListeners() {
        setMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMyProfile();
            }
        });

        // The video guide row opens VIDEO_GUIDE through toListsAutoTuning.
        setVideoGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toListsAutoTuning();
            }
        });

        setMyAchievements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMyAchievements();
            }
        });

        setMyVocabulary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMyVocabulary();
            }
        });

        setFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFAQ();
            }
        });

        setFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFeedback();
            }
        });

        setPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPremium();
            }
        });

        setParentControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toParentControl2();
            }
        });
    }


    private void toMyProfile() {
        switchFragment(Fragments.MY_PROFILE);
    }

    private void toListsAutoTuning() {
        switchFragment(Fragments.VIDEO_GUIDE);
    }

    private void toMyAchievements() {
        switchFragment(Fragments.MY_ACHIEVS);
    }

    private void toMyVocabulary() {
        switchFragment(Fragments.VOCABULARY);
    }

    private void toFAQ() {
        switchFragment(Fragments.FAQ);
    }

    private void toFeedback() {
        switchFragment(Fragments.FEEDBACK);
    }

    /**
     * A kid user must first pass the password entry screen, which opens with SIMPLE_ENTRANCE set
     * to true; any other user goes straight to parent control. getUser() must return a user here,
     * since its isKid field is read directly.
     */
    private void toParentControl2() {
        if(Controller.getInstance().getUser().isKid) {
            Bundle extra = new Bundle();
            extra.putBoolean("SIMPLE_ENTRANCE", true);
            switchFragment(Fragments.ENTER_PASS_PC, extra);
        } else {
            switchFragment(Fragments.PARENT_CTRL);
        }
    }

    private void toPremium() {
        switchFragment(Fragments.PREMIUM);
    }

    /**
     * Each id must resolve to a view of the cast class in fragment_settings_new; a missing id
     * leaves its field null, and setListeners would then fail when it attaches that row's
     * listener.
     */
    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        setVideoGuide = (SettingView) v.findViewById(R.id.setVideoGuide);
        setMyProfile = (SettingView) v.findViewById(R.id.setMyProfile);
        setMyAchievements = (SettingView) v.findViewById(R.id.setMyAchievements);
        setMyVocabulary = (SettingView) v.findViewById(R.id.setMyVocabulary);
        setFAQ = (SettingView) v.findViewById(R.id.setFAQ);
        setPremium = (SettingView) v.findViewById(R.id.setPremium);
        setFeedback = (SettingView) v.findViewById(R.id.setFeedback);
        setParentControl = (SettingView) v.findViewById(R.id.setParentControl);
    }
}
