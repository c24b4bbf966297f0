/*
 * Collects an email and a message and sends them as feedback, optionally tied to a word list. The
 * wordlist_id argument selects the mode. A value of 0, which is also what getInt returns when the
 * key is missing, sends plain feedback. Any other value prefills the message with a complaint line
 * naming that list from the local database and sends the id with the request. The send button and
 * the keyboard's send action run the same checks and request, and status 1 thanks the user and
 * closes the screen.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

public class FeedbackFragment extends BaseFragment {

    private static final String TAG = FeedbackFragment.class.getSimpleName();

    private ToolbarView toolbar;
    private TextView buttonSend;
    private EditText etEmail3, etRequest;
    /**
     * Server id of the word list being reported, 0 meaning none.
     */
    private int listID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listID = getArguments().getInt("wordlist_id");
        Log.i(TAG, "onCreate: " + listID);
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.FEEDBACK;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        setViews(view);
        setListeners();
        setToolbar();
        setWarning();
        showKeyboard(etRequest);

        return view;
    }

    private void setWarning() {
        // Looks the list up by server id. Example: a list named Animals gives the complaint word,
        // "Animals" in quotes and a trailing space, so the user can type straight after it.
        if (listID != 0) {
            String listName = DBController.getInstance().getWordListByServerID(listID).getName();
            etRequest.setText("Жалоба \"" + listName + "\" ");
        }
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_feedback_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setListeners() {
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackRequest();
            }
        });
    }

    private void sendFeedbackRequest() {
        // Both checks return true when their field has text. Because of short-circuit ||, only the
        // first failing check shows its toast: with both fields empty, only the email hint
        // appears.
        if (!isEmailEmpty() || !isRequestEmpty()) {
            return;
        }

        if (listID == 0) {
            Api.Request.sendFeedback(etEmail3.getText().toString(), etRequest.getText().toString()).subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                @Override
                public void onNext(SimpleStatusResponse response) {
                    // The response can arrive after the fragment has left its activity. Returning
                    // early avoids the toast and onBackPressed on a null activity.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.status == 1) {
                        toast(R.string.thank_you);
                        getActivity().onBackPressed();
                    } else {
                        toast(getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (e instanceof HttpException) {
                        HttpException he = (HttpException) e;
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                    } else {
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                }
            });
        } else {
            // Same handling as above, with the word list id added to the request.
            Api.Request.sendFeedback(etEmail3.getText().toString(), etRequest.getText().toString(), listID).subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                @Override
                public void onNext(SimpleStatusResponse response) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.status == 1) {
                        toast(R.string.thank_you);
                        getActivity().onBackPressed();
                    } else {
                        toast(getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (e instanceof HttpException) {
                        HttpException he = (HttpException) e;
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                    } else {
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                }
            });
        }
    }

    private boolean isEmailEmpty() {
        if (etEmail3.getText().toString().equals("")) {
            toast(R.string.input_email);
            return false;
        }
        return true;
    }

    private boolean isRequestEmpty() {
        if (etRequest.getText().toString().equals("")) {
            toast(R.string.input_offer);
            return false;
        }
        return true;
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        buttonSend = (TextView) view.findViewById(R.id.tvButtonSend);
        etEmail3 = (EditText) view.findViewById(R.id.etEmail3);
        etRequest = (EditText) view.findViewById(R.id.etRequest);

        // Prefills the email from the multi-user record matching the Controller's current user id;
        // the user can still edit it before sending.
        etEmail3.setText(MultiUserHelper.getUserByID(Controller.getInstance().getUser().userId, getContext()).getEmail());

        etRequest.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the send action; other editor actions return false so
                // their default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendFeedbackRequest();
                    return true;
                }
                return false;
            }
        });
    }
}
