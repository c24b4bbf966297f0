/*
 * Shows one group's teacher, name and cover image, and lets the student ask to join the group.
 * onCreate reads the group id from the arguments. onCreateView binds the views, wires the toolbar
 * and the send button, then calls getData, which fetches the group and turns its confirmed value
 * into a RequestState that decides which request views are visible. sendRequest posts a join
 * request, and on status 1 it calls getData again so the views show the new state. Network
 * failures from either call are posted as sticky ErrorDialogEvents.
 */
package su.priritia.linguacloud.fragments.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.GroupsResponse;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

public class StudentClassFragment extends BaseFragment {

    private static final String TAG = StudentClassFragment.class.getSimpleName();

    /**
     * These are the values of Group.getConfirmed() that setCurrentRequestState recognises. Any
     * other value leaves the views as they were.
     */
    private static final int DECLINED = -1;
    private static final int CONFIRMED = 1;
    private static final int WAITING = 0;
    private static final int NO_REQUEST = -2;

    private static final RequestState DEFAULT_STATE = RequestState.DISCLAIMED;

    /**
     * Screen states chosen from the confirmed value. DISCLAIMED is the state for a declined
     * request.
     */
    private enum RequestState{
        DISCLAIMED, WAITING, NO_REQUEST, IN_GROUP
    }

    private ToolbarView toolbar;
    private TextView tvClass, teacherName, teacher, className, request, requestStatus, sendRequest, waitResponse;
    private SelectableRoundedImageView photo;

    /**
     * Set once in onCreate and used by both getData and sendRequest.
     */
    private int groupID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, since a null from getArguments() would
        // throw here. A Bundle without this key gives 0.
        groupID = getArguments().getInt("MY_GROUPS_ID");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.STUDENT_CLASS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_class, container, false);
        setViews(view);
        setToolbar();
        setListeners();
        getData();
        return view;
    }

    private void setListeners() {
        sendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    private void sendRequest(){
        Api.Request.sendRequestToGroup(groupID).subscribe(new Api.DataSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {
                // Status 1 counts as success and triggers a fresh fetch so setState shows the new
                // request state. Any other status only shows a toast and leaves the views as they
                // are.
                if (response.status == 1) getData();
                else toast(R.string.something_went_wrong);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException){
                    HttpException he = (HttpException) e;
                    // HTTP failures include the status code, while other throwables carry only
                    // their message.
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                }else EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
            }
        });
    }

    private void getData(){
        Api.Request.getGroup(groupID).subscribe(new Api.DataSubscriber<GroupsResponse>() {
            @Override
            public void onNext(GroupsResponse response) {
                if (response.status == 1){
                    // Only the first group in the response is used, so a status of 1 must come
                    // with a non-empty list. With any other status nothing on screen changes.
                    setInfo(response.groups.get(0));
                    setCurrentRequestState(response.groups.get(0).getConfirmed());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException){
                    HttpException he = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                }else EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
            }
        });
    }

    private void setInfo(Group group){
        teacherName.setText(group.getOwnerName());
        className.setText(group.getName());
        Utils.loadImage(getContext(), group.getOwnerPic(), photo, R.drawable.cover_default);
    }

    private void setViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        photo = view.findViewById(R.id.photo);
        teacher = view.findViewById(R.id.tvTeacher);
        teacherName = view.findViewById(R.id.tvTeacherName);
        tvClass = view.findViewById(R.id.tvClass);
        className = view.findViewById(R.id.tvClassName);
        request = view.findViewById(R.id.tvRequest);
        requestStatus = view.findViewById(R.id.tvRequestStatus);
        sendRequest = view.findViewById(R.id.tvSendInvite);
        waitResponse = view.findViewById(R.id.tvSendInvite2);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_student_class_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        toolbar.setInfoListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                onInfo();
            }
        });
    }

    private void setCurrentRequestState(int state) {
        // Example: a confirmed value of 0 selects WAITING, which shows the waiting label and hides
        // the send button. A value such as 2 matches no branch, so setState is not called.
        if (state == DECLINED) setState(RequestState.DISCLAIMED);
        else if (state == WAITING) setState(RequestState.WAITING);
        else if (state == CONFIRMED) setState(RequestState.IN_GROUP);
        else if (state == NO_REQUEST) setState(RequestState.NO_REQUEST);
    }

    private void setState(RequestState state) {
        switch (state){

            // DISCLAIMED and NO_REQUEST both show the send button. DISCLAIMED leaves request and
            // requestStatus at whatever visibility they already had, while NO_REQUEST hides them.
            case DISCLAIMED:
                waitResponse.setVisibility(View.GONE);
                sendRequest.setVisibility(View.VISIBLE);
                break;

            case WAITING:
                waitResponse.setVisibility(View.VISIBLE);
                sendRequest.setVisibility(View.GONE);
                request.setVisibility(View.GONE);
                requestStatus.setVisibility(View.GONE);
                break;

            // Membership hides every request-related view, so no further request can be sent from
            // this screen.
            case IN_GROUP:
                waitResponse.setVisibility(View.GONE);
                sendRequest.setVisibility(View.GONE);
                request.setVisibility(View.GONE);
                requestStatus.setVisibility(View.GONE);
                break;

            case NO_REQUEST:
                waitResponse.setVisibility(View.GONE);
                sendRequest.setVisibility(View.VISIBLE);
                requestStatus.setVisibility(View.GONE);
                request.setVisibility(View.GONE);
                break;
        }
    }

    private void onInfo(){
        notImplemented();
    }
}
