/*
 * Lets a teacher check pending join requests and accept or decline the checked ones in bulk. The
 * list is Controller's request list, wrapped as checkable items; tapping a row toggles its check.
 * The footbar's left button accepts and its right button declines. Each checked user gets a
 * separate request to the server. When a request completes, the teacher groups are reloaded, then
 * on status 1 the group's students, and subscriber() then shows a toast and rebuilds the list.
 * Every request uses the group taken from Controller when the fragment object was created. Errors
 * are posted as sticky ErrorDialogEvents.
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

import java.util.ArrayList;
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
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.utils.UtilsTransform;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.StudentGroupsResponse;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.StudentsFootbar;
import su.priritia.linguacloud.view.ToolbarView;

public class StudentRequestSelectFragment extends BaseFragment {
    /**
     * Used as the log tag when the server answers a request with status 0.
     */
    private static final String TAG = StudentRequestSelectFragment.class.getSimpleName();
    private ToolbarView toolbar;
    private TextView count;
    /**
     * Holds the wrapped requests last handed to the adapter. getSelected reads the adapter's list
     * rather than this field.
     */
    private List<CheckableItem<UserProfile>> list;
    private RecyclerView recyclerView;
    private StudentsRequestAdapter adapter;
    private StudentsFootbar footbar;
    /**
     * Read once when the fragment is constructed. A later change to Controller's teacher group is
     * not seen by accept or decline.
     */
    private Group group = Controller.getInstance().getTeacherGroup();
    /**
     * Each accept and decline refresh gets one of its own. On success it shows a toast and
     * rebuilds the list from Controller's request list, which clears all checks.
     */
    private Api.DataSubscriber<Map<Integer, List>> subscriber() {
        return new Api.DataSubscriber<Map<Integer, List>>() {
            @Override
            public void onNext(Map<Integer, List> lists) {
                // The response can arrive after the fragment has been detached. Toasting or
                // touching views at that point needs an attached fragment, so nothing is done.
                if (!isAdded()) return;
                toast(R.string.done);
                initList();
            }
        };
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.STUDENTS_REQUESTS_SELECT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_requests_select, container, false);
        setViews(view);
        setToolbar();
        setFootbar();
        initList();
        return view;
    }


    /**
     * Builds a fresh adapter on every call, so any rebuild also drops all existing checks.
     */
    private void initList() {
        adapter = new StudentsRequestAdapter();
        adapter.setEditMode(true);
        adapter.setItemClickListener(new ICommand<CheckableItem<UserProfile>>() {
            @Override
            public void exec(CheckableItem<UserProfile> item) {
                // Toggles the item's checked flag and then redraws every row. No server call
                // happens until a footbar button is pressed.
                item.reverse();
                adapter.notifyDataSetChanged();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        setData();
    }


    private void setData() {
        list = new ArrayList<>();
        list = UtilsTransform.asCheckableItems(Controller.getInstance().getRequestList());
        // The header count is the number of requests being listed. For example, 3 requests show
        // the plural form chosen for 3.
        setRequestCounts(list.size());
        adapter.setItems(list);

    }

    private void setRequestCounts(int count) {
        // count is used twice: once to choose the plural form, once as the format argument for the
        // text.
        this.count.setText(getResources().getQuantityString(R.plurals.students_requests, count, count));
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.new_requests);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }


    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        count = (TextView) view.findViewById(R.id.tvStudentsCount2);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        footbar = (StudentsFootbar) view.findViewById(R.id.footbar);
    }


    /**
     * Sends one refuse call per checked user, in list order. With 3 users checked there are 3
     * calls, each with its own refresh chain, so up to 3 toasts and 3 list rebuilds. With nothing
     * checked, nothing is sent.
     */
    private void declineSelected() {
        List<CheckableItem<UserProfile>> waitingList = getSelected();
        for (int i = 0; i < waitingList.size(); i++) {
            Api.getInstance()
                    .refuseJoinRequest(Controller.getInstance().getSessionToken(),
                            group.getGroupId(), waitingList.get(i).getItem().userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Api.DataSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse syncResponse) {
                            // A status of 0 is only logged with the server's reason. Because
                            // onCompleted still follows, the refresh runs whatever the status.
                            if (syncResponse.status == 0) {
                                Log.v(TAG, "onNext: reason " + syncResponse.reason);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            // Reloads the teacher groups and, only on status 1, the group's
                            // students. The result goes to a subscriber of its own.
                            Api.Request.getTeacherGroups()
                                    .subscribe(new Api.DataSubscriber<StudentGroupsResponse>() {
                                        @Override
                                        public void onNext(StudentGroupsResponse studentGroupsResponse) {
                                            if (studentGroupsResponse.status == 1) {
                                                Api.Request
                                                        .getStudentsForGroup(group.getGroupId())
                                                        .subscribe(subscriber());
                                            }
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

                        @Override
                        public void onError(Throwable e) {
                            // On failure, onError is called instead of onCompleted, so a failed
                            // refusal triggers no refresh.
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

    /**
     * Mirrors declineSelected step for step, but confirms each checked user's join request instead
     * of refusing it.
     */
    private void acceptSelected() {
        List<CheckableItem<UserProfile>> acceptedList = getSelected();
        for (int i = 0; i < acceptedList.size(); i++) {
            Api.getInstance()
                    .confirmJoinRequest(Controller.getInstance().getSessionToken(),
                            group.getGroupId(), acceptedList.get(i).getItem().userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Api.DataSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse syncResponse) {
                            // A status of 0 is only logged. The refresh in onCompleted still runs
                            // afterwards.
                            if (syncResponse.status == 0) {
                                Log.v(TAG, "onNext: reason " + syncResponse.reason);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            // Same refresh as in declineSelected: the teacher groups first, then
                            // on status 1 the group's students into subscriber(). Otherwise
                            // nothing is rebuilt.
                            Api.Request.getTeacherGroups()
                                    .subscribe(new Api.DataSubscriber<StudentGroupsResponse>() {
                                        @Override
                                        public void onNext(StudentGroupsResponse studentGroupsResponse) {
                                            if (studentGroupsResponse.status == 1) {
                                                Api.Request
                                                        .getStudentsForGroup(group.getGroupId())
                                                        .subscribe(subscriber());
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // An error while reloading the groups stops the chain,
                                            // so the list is not rebuilt.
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

                        @Override
                        public void onError(Throwable e) {
                            // A failed confirmation reports its error and skips the refresh.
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


    /**
     * Collects the checked items from the adapter's current list, keeping their order. The result
     * is an empty list when nothing is checked.
     */
    private List<CheckableItem<UserProfile>> getSelected() {
        List<CheckableItem<UserProfile>> waitingList = new ArrayList<>();
        List<CheckableItem<UserProfile>> list = adapter.getList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                waitingList.add(list.get(i));
            }
        }
        return waitingList;
    }

    private void setFootbar() {
        // The state is set before the listener, and it fixes what the two footbar buttons mean
        // here.
        footbar.setState(StudentsFootbar.FootbarState.REQUEST_SELECTED);
        footbar.setFootbarListener(new StudentsFootbar.FootbarListener() {
            @Override
            public void onLeft() {
                // The left button accepts all checked requests.
                acceptSelected();
            }

            @Override
            public void onRight() {
                // The right button declines all checked requests.
                declineSelected();
            }
        });
    }
}
