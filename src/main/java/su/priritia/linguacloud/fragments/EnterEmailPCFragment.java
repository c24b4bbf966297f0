/*
 * Handles the step of turning on parental control that collects an email. It takes an integer
 * parent password from the PARENT_PASS argument, asks for an email, and sends both to the server.
 * The Done button accepts only an address that passes the format check and differs from the email
 * stored for the current user. A server status of 1 marks the current user as a kid in Controller
 * and replaces this screen with the main settings. Any other status shows a toast, and failures
 * are posted as a sticky ErrorDialogEvent.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

public class EnterEmailPCFragment extends BaseFragment {

    private static final String TAG = EnterEmailPCFragment.class.getSimpleName();

    private ToolbarView toolbar;

    private EditText email;
    private TextView tvDone;

    /**
     * Read from the arguments in onCreate; if the Bundle exists but lacks the PARENT_PASS key,
     * getInt yields 0.
     */
    private int parentPassword;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.ENTER_EMAIL_PC;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parentPassword = getArguments().getInt("PARENT_PASS");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_enter_email_pc, container, false);

        setViews(rootView);
        setToolbar();
        setListeners();
        showKeyboard(email);

        return rootView;
    }

    private void setListeners() {
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects the input when the format check fails, or when isEmailEquals returns
                // false, which happens when the text equals the stored email.
                if (!Utils.checkEmailAdress(email.getText().toString()) || !isEmailEquals(email.getText().toString())) {
                    toast(R.string.incorrect_email);
                    return;
                }

                Api.Request
                        .turnOnParentControl(parentPassword, email.getText().toString())
                        .subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                            @Override
                            public void onNext(SimpleStatusResponse data) {
                                // Only status 1 counts as success; REPLACE swaps this screen for
                                // the main settings instead of stacking another one.
                                if (data.status == 1) {
                                    saveParentPass();
                                    switchFragment(Fragments.SETTINGS_MAIN, SwitchFragmentEvent.Direction.REPLACE);
                                }
                                else
                                    toast(getString(R.string.something_went_wrong));
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                                // HTTP failures forward their message and code to a sticky
                                // ErrorDialogEvent; other failures forward only their message.
                                if (e instanceof HttpException) {
                                    HttpException he = (HttpException) e;
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                                } else
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            }
                        });
            }
        });
    }

    /**
     * Returns true when the entered text differs from the email in the current user's multi-user
     * record. The comparison is exact and case-sensitive, so an address that differs only in
     * letter case counts as different.
     */
    private boolean isEmailEquals(String emailText) {
        return !emailText.equals(MultiUserHelper.getUserByID(Controller.getInstance().getUser().userId, getContext()).getEmail());
    }

    /**
     * Only sets the in-memory isKid flag on Controller's user; nothing about the password is
     * stored here.
     */
    private void saveParentPass() {
        Controller.getInstance().getUser().isKid = true;
    }

    private boolean ispasswordCorrect(int parentPassword) {
        return true;
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_enter_email_pc_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // The back arrow calls clearBS before returning to the main settings, whereas the
                // success path switches with REPLACE.
                clearBS();
                switchFragment(Fragments.SETTINGS_MAIN);
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        email = (EditText) view.findViewById(R.id.etEmailPC);
        tvDone = (TextView) view.findViewById(R.id.tvDone);
    }
}
