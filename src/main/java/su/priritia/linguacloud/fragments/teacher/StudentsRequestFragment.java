/*
 * Lists the pending join requests for the teacher's group and lets the teacher accept or decline
 * them one at a time or all at once. Each time the list is filled, the notifications tied to the
 * group are marked read and deleted. onCreate reads the group id from the arguments, and
 * onCreateView finds the views and sets up the toolbar, footbar and list. A single accept or
 * decline refetches the students and refills the current adapter. A bulk action refetches the
 * teacher's groups first and then rebuilds the whole list through subscriber(). Failures post a
 * sticky error dialog event.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.StudentsRequestAdapter;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.database.model.Notification;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.StickerManager;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.helper.utils.UtilsTransform;
import su.priritia.linguacloud.model.StudentGroupsResponse;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.StudentsFootbar;
import su.priritia.linguacloud.view.ToolbarView;

public class StudentsRequestFragment extends BaseFragment {
    private static final String TAG = "StudentsRequestFragment";

    private ToolbarView toolbar;
    private TextView count;
    private RecyclerView recyclerView;
    private StudentsRequestAdapter adapter;
    private StudentsFootbar footbar;
    /**
     * The server calls use this group's id, which is read from the controller when the fragment
     * object is constructed.
     */
    private Group group = Controller.getInstance().getTeacherGroup();
    /**
     * Filled from the fragment arguments instead, and used only for the notification lookup in
     * manageSticks, so it is a separate source from group above.
     */
    private int groupID;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no bundle was set, so the fragment must be created with
        // arguments; if the GROUP_ID key is missing, getInt yields 0.
        groupID = getArguments().getInt("GROUP_ID");
        Log.i(TAG, "onCreate: gid "+groupID);
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.STUDENTS_REQUESTS;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_students_requests, container, false);
        // The views must be found first, because setToolbar, setFootbar and initList all use the
        // fields that setViews fills.
        setViews(root);
        setToolbar();
        setFootbar();
        initList();
        return root;
    }

    /**
     * Builds a new adapter and listener on each call, then fills it through setData; this is the
     * full reset path that subscriber() triggers after a bulk action.
     */
    private void initList() {
        adapter = new StudentsRequestAdapter();
        // The listener receives the tapped profile and a flag. True sends acceptStudent and false
        // sends declineStudent, and both branches then follow the same refresh steps.
        adapter.setInvListener(new ICommand2<UserProfile, Boolean>() {
            @Override
            public void exec(UserProfile userProfile, Boolean aBoolean) {
                if (aBoolean) {
                    Api.Request.acceptStudent(group.getGroupId(), userProfile.userId)
                            .subscribe(new Api.DataSubscriber<SyncResponse>() {
                                @Override
                                public void onNext(SyncResponse syncResponse) {
                                    // Only status 1 shows the done toast and refreshes the list;
                                    // any other status gives no feedback and leaves the list
                                    // unchanged.
                                    if (syncResponse.status == 1) {
                                        toast(R.string.done);
                                        // Unlike the bulk path, only the data is reloaded here:
                                        // setData keeps the current adapter and listener and just
                                        // replaces the items.
                                        Api.Request.getStudentsForGroup(group.getGroupId())
                                                .subscribe(new Api.DataSubscriber<Map<Integer, List>>() {
                                                    @Override
                                                    public void onNext(Map<Integer, List> integerListMap) {
                                                        // isAdded stops setData from using the count view
                                                        // and resources once the fragment has been detached
                                                        // from its activity.
                                                        if (isAdded()) setData();
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        super.onError(e);
                                                        if (e instanceof HttpException) {
                                                            HttpException err = (HttpException) e;
                                                            // HttpException passes its status message and code,
                                                            // while other errors pass only their message. The
                                                            // event is sticky, so a dialog subscriber registered
                                                            // later still gets it.
                                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(err.message(), err.code()));
                                                        } else {
                                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                                        }
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A failed single accept shows no toast, only the sticky
                                    // dialog event, unlike the bulk actions.
                                    if (e instanceof HttpException) {
                                        HttpException err = (HttpException) e;
                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(err.message(), err.code()));
                                    } else {
                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                    }
                                }
                            });
                } else {
                    // Decline repeats the accept steps exactly; only the request sent differs.
                    Api.Request.declineStudent(group.getGroupId(), userProfile.userId)
                            .subscribe(new Api.DataSubscriber<SyncResponse>() {
                                @Override
                                public void onNext(SyncResponse syncResponse) {
                                    if (syncResponse.status == 1) {
                                        toast(R.string.done);
                                        Api.Request.getStudentsForGroup(group.getGroupId())
                                                .subscribe(new Api.DataSubscriber<Map<Integer, List>>() {
                                                    @Override
                                                    public void onNext(Map<Integer, List> integerListMap) {
                                                        if (isAdded()) setData();
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        super.onError(e);
                                                        if (e instanceof HttpException) {
                                                            HttpException err = (HttpException) e;
                                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(err.message(), err.code()));
                                                        } else {
                                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                                        }
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof HttpException) {
                                        HttpException err = (HttpException) e;
                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(err.message(), err.code()));
                                    } else {
                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                    }
                                }
                            });
                }
            }
        });
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        setData();
    }

    /**
     * Made anew for each bulk accept and decline chain. It rebuilds the adapter and listener from
     * scratch, and the map it receives is ignored.
     */
    private Api.DataSubscriber<Map<Integer, List>> subscriber() {
        return new Api.DataSubscriber<Map<Integer, List>>() {
            @Override
            public void onNext(Map<Integer, List> integerListMap) {
                if (isAdded()) initList();
            }
        };
    }

    private void setData(){
        // The request list is wrapped as checkable items, and its size drives the count label. For
        // example, 2 requests select the plural form for 2 with "2" inserted.
        List requList = UtilsTransform.asCheckableItems(Controller.getInstance().getRequestList());
        setRequestCounts(requList.size());
        adapter.setItems(requList);
        // Runs on every setData, so each refresh, including those after accept or decline, clears
        // the group's notifications again.
        manageSticks();
    }

    /**
     * Fetches the notifications for groupID in the TEACHER_GROUP state, marks each one read by its
     * id, then passes the same list to deleteNots. With no matching notifications the loop is
     * skipped and deleteNots receives the empty list.
     */
    private void manageSticks() {
        List<Notification> nots = StickerManager.getFor(groupID, 0, StickerManager.State.TEACHER_GROUP);
        for (int i = 0; i < nots.size(); i++) {
            StickerManager.setReaded(nots.get(i).getNotificationId());
        }
        StickerManager.deleteNots(nots);
    }

    private void setRequestCounts(int size) {
        count.setText(getResources().getQuantityString(R.plurals.students_requests, size, size));
    }

    private void setFootbar() {
        // REQUESTS_TOTAL puts the footbar in bulk mode: the left button accepts every request and
        // the right button declines every request.
        footbar.setState(StudentsFootbar.FootbarState.REQUESTS_TOTAL);
        footbar.setFootbarListener(new StudentsFootbar.FootbarListener() {
            @Override
            public void onLeft() {
                acceptAll();
            }

            @Override
            public void onRight() {
                declineAll();
            }
        });
    }

    /**
     * A single server call, authorised by the session token, refuses all of the group's join
     * requests. It is subscribed on IO and observed on the main thread, the reply body is ignored,
     * and the refresh starts in onCompleted.
     */
    private void declineAll() {
        Api.getInstance().refuseAllJoinRequest(Controller.getInstance().getSessionToken(), group.getGroupId())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<SyncResponse>() {
                    @Override
                    public void onNext(SyncResponse syncResponse) {

                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // The teacher's groups are fetched first. Only a reply with status 1 leads
                        // to the students request, whose result rebuilds the adapter through
                        // subscriber(); any other status ends the chain silently.
                        Api.Request.getTeacherGroups()
                                .subscribe(new Api.DataSubscriber<StudentGroupsResponse>() {
                                    @Override
                                    public void onNext(StudentGroupsResponse studentGroupsResponse) {
                                        if (studentGroupsResponse.status == 1) {
                                            Api.Request.getStudentsForGroup(group.getGroupId())
                                                    .subscribe(subscriber());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        // Same error path as in the single actions, except that no
                                        // toast is shown when this refresh fails.
                                        if (e instanceof HttpException) {
                                            HttpException err = (HttpException) e;
                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(err.message(), err.code()));
                                        } else {
                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failure of the bulk call itself shows a toast as well as posting the
                        // dialog event.
                        toast(R.string.something_went_wrong);
                        if (e instanceof HttpException) {
                            HttpException err = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(err.message(), err.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    /**
     * Follows the same chain as declineAll, with confirmAllJoinRequest in place of the refusal
     * call.
     */
    private void acceptAll() {
        Api.getInstance().confirmAllJoinRequest(Controller.getInstance().getSessionToken(), group.getGroupId())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<SyncResponse>() {
                    @Override
                    public void onNext(SyncResponse syncResponse) {

                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        Api.Request.getTeacherGroups()
                                .subscribe(new Api.DataSubscriber<StudentGroupsResponse>() {
                                    @Override
                                    public void onNext(StudentGroupsResponse studentGroupsResponse) {
                                        if (studentGroupsResponse.status == 1) {
                                            Api.Request.getStudentsForGroup(group.getGroupId())
                                                    .subscribe(subscriber());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        if (e instanceof HttpException) {
                                            HttpException err = (HttpException) e;
                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(err.message(), err.code()));
                                        } else {
                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        toast(R.string.something_went_wrong);
                        if (e instanceof HttpException) {
                            HttpException err = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(err.message(), err.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.new_requests);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        // Besides the back button, the toolbar here also has an edit button, which leads to the
        // selection screen.
        toolbar.setEditListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                onEdit();
            }
        });
    }

    private void onEdit() {
        // switchFragment is inherited from BaseFragment. This screen keeps no selection state, so
        // nothing is passed along to the selection screen.
        switchFragment(Fragments.STUDENTS_REQUESTS_SELECT);
    }

    private void setViews(View root) {
        // The view ids are the same as in the edit list's layout, but they are resolved in the
        // request layout inflated in onCreateView.
        toolbar = (ToolbarView) root.findViewById(R.id.toolbar);
        count = (TextView) root.findViewById(R.id.tvStudentsCount2);
        recyclerView = (RecyclerView) root.findViewById(R.id.listRecyclerViewStudents);
        footbar = (StudentsFootbar) root.findViewById(R.id.footbar);
    }
}
