/*
 * Shows one teacher group: a student summary item first, then a header with the number of lists,
 * then the group's word lists read from the local database. onCreate loads the group from the id
 * in the arguments and stores it in Controller, and onCreateView then builds the toolbar and the
 * list. Loading starts a network request for the group's students and, without waiting for it,
 * fills the adapter from the database. The student summary is one shared object that stays in the
 * adapter, so the network reply only changes its fields and refreshes the view. While the fragment
 * is resumed it listens for list-sync events and rebuilds the lists.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.GroupsAndListAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.database.transaction.WordListTransaction;
import su.priritia.linguacloud.event.ListEndSyncEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.GridLayoutHelper;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.GroupsLists;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.test.StudentsData;
import su.priritia.linguacloud.view.StudentListView;
import su.priritia.linguacloud.view.ToolbarView;

public class TeacherCardFragment extends BaseFragment {
    public static final int CONFIRMED = 1;
    public static final int DECLINED = -1;
    public static final int REQUEST = 0;
    private static final String TAG = "TeacherCardFragment";
    private GroupsAndListAdapter adapter;
    @Nullable
    private Group group;
    private int groupID;
    private GroupsLists groupsLists;
    private RecyclerView recyclerView;

    /**
     * The single StudentsData placed at position 0 of the adapter items; getData2 and makeLists2
     * change its fields in place, so notifyDataSetChanged shows new student data without
     * rebuilding the item list.
     */
    private StudentsData sd = new StudentsData();
    private ToolbarView toolbar;

    public TeacherCardFragment() {
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.TEACHER_CARD;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present and should carry MY_GROUPS_ID; every later request,
        // database read and navigation bundle uses this id.
        groupID = getArguments().getInt("MY_GROUPS_ID");
        group = DBController.getInstance().getGroup(groupID);
        // onAdd later reads this group back from Controller to get the id it passes on.
        Controller.getInstance().setTeacherGroup(group);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_card, container, false);
        setViews(view);
        setToolbar();
        initList();
        return view;
    }

    private void initList() {
        adapter = new GroupsAndListAdapter();
        adapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
            @Override
            public void exec(ListsAndFoldersItem data) {
                // The two checks are separate, so an item whose type matches neither does nothing
                // when clicked.
                if (data.getItemType() == Consts.ItemType.WORDLIST.getT()) {
                    toGroupList2(data);
                }
                if (data.getItemType() == Consts.ItemType.STUDENT_LIST.getT()) {
                    toStudentList();
                }
            }
        });
        GridLayoutManager manager = GridLayoutHelper.getManager(getContext(), adapter);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        getData2();
    }

    private void toGroupList2(ListsAndFoldersItem data) {
        // Only WORDLIST items reach this method, so the item is expected to be a WordList; the
        // null branch shows a toast instead of navigating.
        WordList list = (WordList) data;
        if (list != null) {
            int list_id = list.getId();
            Bundle bundle = new Bundle();
            // The list screen receives both the word list id and the group id.
            bundle.putInt("wordlist_id", list_id);
            bundle.putInt("GROUP_ID", groupID);
            switchFragment(Fragments.TEACHER_LIST_ITEMS, bundle);
        } else {
            toast(R.string.something_went_wrong);
        }
    }

    private void toStudentList() {
        switchFragment(Fragments.STUDENTS_LIST, bundleGroupID(groupID));
    }

    private void getData2() {
        Api.Request.getStudentsForGroup(groupID).subscribe(new Api.DataSubscriber<Map<Integer, List>>() {

            @Override
            public void onNext(Map<Integer, List> integerListMap) {

                // The student data is copied from the StudentsData held by Controller rather than
                // read from the emitted map, and only its fields are copied, so the adapter keeps
                // the same sd instance.
                StudentsData data = Controller.getInstance().getStudentsData();
                sd.requests = data.requests;
                sd.students = data.students;
                sd.state = StudentListView.ListModeState.INFO;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
        // Called right after subscribing, so the database lists appear without waiting for the
        // students request.
        showGroupLists();
    }

    /** The group's lists, taken from the local database. */
    private void showGroupLists() {
        // The database copy is read when just() is built, and it passes through
        // WordListTransaction.SetPositionReversed before makeLists2 turns it into adapter items.
        Observable.just(DBController.getInstance().getTeacherGroupsListsCopy(groupID))
                .map(WordListTransaction.SetPositionReversed.INSTANCE)
                .subscribe(new Api.DataSubscriber<List<? extends WordList>>() {
                    @Override
                    public void onNext(List<? extends WordList> lists) {
                        makeLists2(lists);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Besides the default handling, the error is reported with the group id so
                        // a failed read can be traced.
                        sendDebug("getData2_getTeacherGroupLists " + groupID, e);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregistering in onPause, so sync events reach the fragment
        // only while it is resumed and it is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListEndSyncEvent event) {
        // The group's lists are read again from the database so the synced list is shown.
        DBController.getInstance().getWordListSyncForGroup(event.getGroupID(), event.get_id());
        showGroupLists();
        adapter.notifyDataSetChanged();
    }

    private void makeLists2(List<? extends WordList> dbLists) {
        // Item order is fixed: the student summary at 0, the header at 1, then the lists. For
        // example, three lists give five items with header.count 3, and no lists give two items
        // with count 0.
        List<ListsAndFoldersItem> data = new ArrayList<>();

        sd.state = StudentListView.ListModeState.INFO;
        data.add(sd);

        ListsAndFoldersHeader header = new ListsAndFoldersHeader();
        header.count = dbLists.size();
        data.add(header);

        data.addAll(dbLists);

        adapter.setItems(data);
    }

    private void setToolbar() {
        toolbar.setTitle(group.getName());
        toolbar.setAddListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                onAdd();
            }
        });
        toolbar.setEditListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                onEdit();
            }
        });
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void onEdit() {
        switchFragment(Fragments.DELETE_LISTS, bundleGroupID(groupID));
    }

    private void onAdd() {
        // Unlike onEdit, the id comes from the group stored in Controller by onCreate.
        switchFragment(Fragments.NEW_ADD_LISTS_TO_GROUP, bundleGroupID(Controller.getInstance().getTeacherGroup().getGroupId()));
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    }
}
