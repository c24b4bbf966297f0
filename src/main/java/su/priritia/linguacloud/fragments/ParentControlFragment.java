/*
 * Shows the parent-control settings screen and sends the user to the password or email screens
 * that change those settings. onCreate reads the stored parent password and a first-start flag
 * from the fragment arguments, and onCreateView then builds and configures the views. Which rows
 * are shown and which are enabled both depend on the current user's isKid flag, read from the
 * Controller singleton each time the view is created. Each row click builds a Bundle of flags and
 * hands it to switchFragment. On first start the back button is hidden and a skip label is shown
 * instead, which posts a sticky login event and replaces this screen with the lists-and-folders
 * screen.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.event.OnLoginEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.view.ParentControlView;
import su.priritia.linguacloud.view.ToolbarView;

public class ParentControlFragment extends BaseFragment {


    /**
     * Read from the "PARENT_PASS" argument and passed on only to the email-change screen;
     * Bundle.getInt yields 0 when the key is absent.
     */
    private int parentPassword;
    /**
     * Set from "FIRST_START"; it decides both whether the skip label is visible and whether the
     * toolbar back button is hidden.
     */
    private boolean firstStart;
    private ToolbarView toolbar;
    private ParentControlView pcTurnOnPass;
    private ParentControlView pcTurnOfPass;
    private ParentControlView pcChangePass;
    private ParentControlView pcChangeEmail;
    private TextView tvSkip;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.PARENT_CTRL;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so this fragment has to be created with an
        // arguments Bundle or onCreate throws.
        parentPassword = getArguments().getInt("PARENT_PASS");
        firstStart = getArguments().getBoolean("FIRST_START");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_control, container, false);
        // setViews must run first because every later step uses the fields it assigns; it also
        // reads firstStart, which is why onCreate must already have run.
        setViews(view);
        setToolbar();
        setListeners();
        setOnOff();
        setEnabled();
        return view;
    }

    /**
     * Exactly one of the turn-on and turn-off rows ends up visible: a user whose isKid is false
     * sees turn-on, and a kid user sees turn-off.
     */
    private void setOnOff() {
        boolean parentControl = Controller.getInstance().getUser().isKid;
        if (!parentControl) {
            pcTurnOfPass.setVisibility(View.GONE);
            pcTurnOnPass.setVisibility(View.VISIBLE);
        } else {
            pcTurnOnPass.setVisibility(View.GONE);
            pcTurnOfPass.setVisibility(View.VISIBLE);
        }
    }

    private void setEnabled() {
        // This method only ever disables the change-password and change-email rows; for a kid user
        // it changes nothing, so those rows keep whatever state the layout gives them.
        if (!Controller.getInstance().getUser().isKid) {
            pcChangePass.setActive(false);
            pcChangePass.setEnabled(false);
            pcChangeEmail.setActive(false);
            pcChangeEmail.setEnabled(false);
        }
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_parent_control_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        // On first start there is no earlier screen to go back to, so the back button is hidden
        // and the skip label acts as the way forward.
        if (firstStart) toolbar.hideBackButton();
    }

    private void setListeners() {
        pcTurnOnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTurnOnPass();
            }
        });
        pcChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toChangePass();
            }
        });
        pcChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toChangeEmail();
            }
        });
        pcTurnOfPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTurnOfPass();
            }
        });
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted sticky so that a subscriber which registers after this point, such as the
                // screen switched to next, still receives the login event.
                EventBus.getDefault().postSticky(new OnLoginEvent(true));
                switchFragment(Fragments.LISTS_AND_FOLDERS, SwitchFragmentEvent.Direction.REPLACE);
            }
        });
    }

    /**
     * Uses the two-argument switchFragment with no explicit direction, whereas turning the
     * password on uses REPLACE; both go to the same password-entry screen, told apart by the
     * TURN_OFF and NEW_PASS flags.
     */
    private void toTurnOfPass() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("TURN_OFF", true);
        switchFragment(Fragments.ENTER_PASS_PC, bundle);
    }

    private void toChangeEmail() {
        Bundle bundle = new Bundle();
        bundle.putInt("PARENT_PASS", parentPassword);
        switchFragment(Fragments.ENTER_EMAIL_PC, bundle);
    }

    private void toChangePass() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CHANGE_PASS", true);
        switchFragment(Fragments.RESTORE_PASS_PC, bundle);
    }

    private void toTurnOnPass() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NEW_PASS", true);
        switchFragment(Fragments.ENTER_PASS_PC, SwitchFragmentEvent.Direction.REPLACE, bundle);
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        pcTurnOnPass = (ParentControlView) view.findViewById(R.id.pcTurnOnPass);
        pcTurnOfPass = (ParentControlView) view.findViewById(R.id.pcTurnOfPass);
        pcChangePass = (ParentControlView) view.findViewById(R.id.pcChangePass);
        pcChangeEmail = (ParentControlView) view.findViewById(R.id.pcChangeEmail);
        tvSkip = (TextView) view.findViewById(R.id.tvSkip);
        // Visibility is set here rather than in setToolbar, so firstStart has to be known before
        // setViews runs.
        tvSkip.setVisibility(firstStart ? View.VISIBLE : View.GONE);
    }
}
