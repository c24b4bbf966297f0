/*
 * Lets a signed-in user change their password. The update button first checks that the new
 * password and its confirmation match, then sends the session token, the old password and the new
 * password to the server through Api. The request runs on an IO scheduler and its result is
 * delivered on the main thread. A status of 1 writes the new password into the locally stored
 * multi-user record and closes the screen, while any other status shows a generic error toast.
 * Failures are posted as a sticky ErrorDialogEvent, which carries the HTTP message and code when
 * the failure is an HttpException.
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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.LinguaCloudApp;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.MultiUser;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

public class ChangePassFragment extends BaseFragment {

    private ToolbarView toolbar;

    /**
     * The three password inputs are read as plain strings only when the update button is clicked;
     * setViews assigns them before any listener can fire.
     */
    private EditText oldPass;
    private EditText newPass;
    private EditText confirmNewPass;
    private TextView updatePass;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CHANGE_PASS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_pass, container, false);

        // setViews must run first because setToolbar, setListeners and showKeyboard all use the
        // fields it assigns.
        setViews(rootView);
        setToolbar();
        setListeners();
        showKeyboard(oldPass);

        return rootView;
    }

    private void setListeners() {
        updatePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUpdatePass();
            }
        });
    }

    /**
     * Returns before any network call when the two new-password fields differ, so a mismatch never
     * reaches the server.
     */
    private void toUpdatePass() {
        if (!checkNewPasswords())
            return;

        // subscribeOn moves the request onto the IO scheduler, and observeOn delivers onNext and
        // onError on the main thread, where the toasts and navigation inside them have to run.
        Api.getInstance()
                .updatePassword(Controller.getInstance().getSessionToken(), oldPass.getText().toString(), newPass.getText().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                    @Override
                    public void onNext(SimpleStatusResponse data) {
                        if (data.status == 1) {
                            // The local record is updated whether or not the fragment is still
                            // attached; only the UI feedback below depends on isAdded.
                            updatePassAtPrefs(newPass.getText().toString());

                            // isAdded guards getString and getActivity, because the response can
                            // arrive after the user has already left this screen.
                            if (isAdded()) {
                                toast(getString(R.string.password_change));
                                getActivity().onBackPressed();
                            }
                        } else if (isAdded())
                            toast(getString(R.string.something_went_wrong));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // An HttpException supplies both the server's status message and its code
                        // to the dialog event; any other failure passes only its message.
                        if (e instanceof HttpException) {
                            HttpException he = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                        } else
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                });

    }

    /**
     * Looks up the stored multi-user entry for the current user id, replaces its password, and
     * writes the entry back through MultiUserHelper.
     */
    private void updatePassAtPrefs(String pass) {
        MultiUser database = MultiUserHelper.getUserByID(Controller.getInstance().getUser().userId, LinguaCloudApp.context);
        database.setPassword(pass);
        MultiUserHelper.updateMultiUser(database, LinguaCloudApp.context);
    }

    /**
     * Compares the new and confirmation fields as exact strings; two empty fields count as a
     * match. On a mismatch both fields shake, with completion callbacks that do nothing, and a
     * toast explains the error.
     */
    private boolean checkNewPasswords() {
        if (!newPass.getText().toString().equals(confirmNewPass.getText().toString())) {
            shake2(newPass, new ICommand<Boolean>() {
                @Override
                public void exec(Boolean arg) {
                }
            });
            shake2(confirmNewPass, new ICommand<Boolean>() {
                @Override
                public void exec(Boolean arg) {
                }
            });
            toast(getString(R.string.passwords_not_match));
            return false;
        }
        return true;
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        oldPass = (EditText) view.findViewById(R.id.etOldPass);
        newPass = (EditText) view.findViewById(R.id.etNewPass);
        confirmNewPass = (EditText) view.findViewById(R.id.etConfirmNewPass);
        updatePass = (TextView) view.findViewById(R.id.tvUpdatePass);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_change_pass_title);
        // The toolbar back arrow delegates to the activity's back handling, the same path taken
        // after a successful change.
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }
}
