/*
 * Shows the text returned by getUserParentEmail and lets the user call recoverParentPass from a
 * reset button. setViews starts the email lookup while it binds the views. A response status of 1
 * shows a done toast and goes back. Any network error is posted as a sticky ErrorDialogEvent,
 * which carries the HTTP message and code when the failure is an HttpException.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.model.UserParentEmail;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

public class RestorePassPCFragment extends BaseFragment {

    /**
     * restoreButon sends the recovery request, and toEmail displays the message field from the
     * email lookup.
     */
    private TextView restoreButon, toEmail;

    private ToolbarView toolbar;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.RESTORE_PASS_PC;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_restore_pass_pc,container,false);
        setViews(v);
        setToolbar();
        setListeners();
        return v;
    }

    private void setToolbar(){
        toolbar.setTitle(R.string.fragment_restore_pass_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setListeners(){
        restoreButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRestore();
            }
        });
    }

    /**
     * Any status other than 1 leaves the screen open and shows nothing.
     */
    private void toRestore(){
        Api.Request
                .recoverParentPass()
                .subscribe(new Api.DataSubscriber<SimpleStatusResponse>(){
                    @Override
                    public void onNext(SimpleStatusResponse response) {
                        // The activity check keeps the toast and back navigation from running
                        // after the fragment has been detached.
                        if (response.status == 1 && getActivity() != null){
                            toast(R.string.done);
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An HttpException carries the HTTP status, so the dialog event gets both
                        // the message and the code; other errors supply only their message.
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            // Posting the event as sticky lets a subscriber that registers later
                            // still receive it.
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });

    }

    private void setViews(View v){
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        restoreButon = (TextView) v.findViewById(R.id.tvResetPass);
        toEmail = (TextView) v.findViewById(R.id.tvSendToEmail);

        // The lookup starts while the views are being bound, so toEmail is already assigned when
        // onNext sets its text.
        Api.Request
                .getUserParentEmail()
                .subscribe(new Api.DataSubscriber<UserParentEmail>(){
                    @Override
                    public void onNext(UserParentEmail userParentEmail) {
                        toEmail.setText(userParentEmail.message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }
}
