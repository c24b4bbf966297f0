/*
 * Shows the students of the teacher's current group as a checkable list and removes them from the
 * group on the server. onCreateView finds the views, then sets up the toolbar, footbar and list,
 * and setData fills the adapter and the count label from the controller. The footbar's left button
 * removes the checked students and the right button removes every listed student, each student
 * through its own removeUserFromGroup chain. When a removal completes, the teacher's groups and
 * then this group's students are requested again, and the list is rebuilt if the fragment is still
 * added. Every failure posts a sticky error dialog event.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import su.priritia.linguacloud.adapter.ItemsAdapter;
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
import su.priritia.linguacloud.view.StudListItemCheckView;
import su.priritia.linguacloud.view.StudentsFootbar;
import su.priritia.linguacloud.view.ToolbarView;

public class StudentsListEditFragment extends BaseFragment {
    private static final String TAG = "StudentsListEditFragment";
    private ToolbarView toolbar;
    private TextView count;
    private RecyclerView recyclerView;
    private ItemsAdapter<CheckableItem<UserProfile>, StudListItemCheckView> adapter;
    private StudentsFootbar footbar;
    /**
     * Read from the controller once, when the fragment object is constructed, not on each request;
     * every removal uses this group's id.
     */
    private Group group = Controller.getInstance().getTeacherGroup();

    @Override
    protected Fragments getFragmentType() {
        return Fragments.STUDENTS_LIST_EDIT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must be found before setToolbar, setFootbar and initList run, because all
        // three use the fields that setViews fills.
        View root = inflater.inflate(R.layout.fragment_students_list_edit, container, false);
        setViews(root);
        setToolbar();
        setFootbar();
        initList();
        return root;
    }

    /**
     * Builds a new adapter on every call, so a refresh through subscriber() drops all
     * current check marks.
     */
    private void initList() {
        adapter = new ItemsAdapter<CheckableItem<UserProfile>, StudListItemCheckView>(){
            @Override
            protected StudListItemCheckView getCustomView(Context ctx, int type) {
                return new StudListItemCheckView(ctx);
            }
        };

        // Tapping a row only toggles its check mark locally; nothing is sent to the server until a
        // footbar button is pressed.
        adapter.setItemClickListener(new ICommand<CheckableItem<UserProfile>>() {
            @Override
            public void exec(CheckableItem<UserProfile> userProfileCheckableItem) {
                userProfileCheckableItem.reverse();
                // Redraws every row, not only the tapped one, so the toggled state becomes
                // visible.
                adapter.notifyDataSetChanged();
            }
        });
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        setData();
    }

    /**
     * Each removal's refresh chain gets one of its own. The map it receives is ignored; the list
     * is rebuilt from the controller's cached data.
     */
    private Api.DataSubscriber<Map<Integer, List>> subscriber() {
        return new Api.DataSubscriber<Map<Integer, List>>() {
            @Override
            public void onNext(Map<Integer, List> integerListMap) {
                // The reply can arrive after the fragment has left its activity; isAdded stops
                // initList from touching views and resources in that case.
                if (isAdded()) initList();
            }
        };
    }

    private void setData(){
        // The count label comes from the students field of the controller's students data, while
        // the rows come from getStudentList, so the two values are read separately.
        setStudentsCount(Controller.getInstance().getStudentsData().students);
        // Each profile is wrapped in a CheckableItem so the click listener can toggle it; a
        // freshly built list starts with nothing checked.
        adapter.setItems(UtilsTransform.asCheckableItems(Controller.getInstance().getStudentList()));
    }

    private void setFootbar() {
        // ST_LIST puts the footbar in list mode; its left button is wired to delete and its right
        // button to deleteAll.
        footbar.setState(StudentsFootbar.FootbarState.ST_LIST);
        footbar.setFootbarListener(new StudentsFootbar.FootbarListener() {
            @Override
            public void onLeft() {
                delete();
            }

            @Override
            public void onRight() {
                deleteAll();
            }
        });
    }

    /**
     * Starts one removal request per listed student without waiting for any to finish. With three
     * students, three separate chains run and each one refreshes the list when it completes. An
     * empty list sends nothing.
     */
    private void deleteAll() {
        List<CheckableItem<UserProfile>> all = adapter.getList();
        for (int i = 0; i < all.size(); i++) {
            removeUserFromGroup(all.get(i).getItem().userId);
        }
    }

    /**
     * Only rows whose check mark is set are sent; if none are checked, no request is made.
     */
    private void delete() {
        List<CheckableItem<UserProfile>> all = adapter.getList();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).isChecked()) {
                removeUserFromGroup(all.get(i).getItem().userId);
            }
        }
    }

    /**
     * The request is subscribed on the IO scheduler and its callbacks are delivered on the main
     * thread, so toasts and view updates here run on the UI thread.
     */
    public void removeUserFromGroup(int userID) {
        Api.getInstance().removeUserFromGroup(Controller.getInstance().getSessionToken(), group.getGroupId(), userID)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<SyncResponse>() {
                    // The reply body is not inspected; the follow-up refresh waits for onCompleted
                    // instead.
                    @Override
                    public void onNext(SyncResponse syncResponse) {

                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // After a removal the teacher's groups are fetched before the group's
                        // students. The students are fetched only when the groups reply has status
                        // 1; any other status ends the chain with no refresh.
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
                                        // An HttpException passes its HTTP status message and code
                                        // into the dialog event, while any other error passes only
                                        // its message. The event is posted sticky, so a subscriber
                                        // that registers later still receives it.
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
                        // Unlike a failed refresh, a failed removal also shows a toast before the
                        // dialog event is posted.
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
        toolbar.setTitle(R.string.student_list);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setStudentsCount(int students) {
        // getQuantityString picks the plural form for the count and also uses the count as the
        // format argument; for example, 3 selects the form for 3 with "3" inserted.
        count.setText(getResources().getQuantityString(R.plurals.students_plurals, students, students));
    }

    private void onApply() {
        notImplemented();
    }

    private void setViews(View root) {
        toolbar = (ToolbarView) root.findViewById(R.id.toolbar);
        count = (TextView) root.findViewById(R.id.tvStudentsCount2);
        recyclerView = (RecyclerView) root.findViewById(R.id.listRecyclerViewStudents);
        footbar = (StudentsFootbar) root.findViewById(R.id.footbar);
    }
}
