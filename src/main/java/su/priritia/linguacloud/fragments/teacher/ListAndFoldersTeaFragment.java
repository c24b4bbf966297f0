/*
 * onCreateView finds the views, wires the toolbar, then fills the list twice: first from the local
 * database, then again once the server's groups arrive. Creating a group through the toolbar's add
 * button ends in onGroupCreated, which asks the server again. The adapter and views are fields set
 * in onCreateView, and the other methods need them set before they run. The header row is rebuilt
 * on every fill, so its count follows what the database holds.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.MyGroupsTeacherAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.StudentGroupsResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

/**
 * Teacher's list of the groups the user owns: a header with the count, then the groups. The local
 * copy shows at once and again after the server's groups are stored; with no group left then, the
 * empty teacher screen takes this one's place. Tapping a group opens its card.
 */
public class ListAndFoldersTeaFragment extends TeacherRootFragment {

    private ToolbarView toolbar;
    private RecyclerView recyclerView;
    /**
     * Its rows are one header at position 0, then Group items, all as ListsAndFoldersItem.
     */
    private MyGroupsTeacherAdapter adapter;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.LISTS_N_FOLDERS_TEACHER;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_groups, container, false);
        setViews(view);
        setToolbar();
        initList();
        return view;
    }

    private void initList() {
        adapter = new MyGroupsTeacherAdapter();
        adapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
            @Override
            public void exec(ListsAndFoldersItem item) {
                // The header is told apart by its item type; every other row is a Group only
                // because setData adds nothing else.
                if (item.getItemType() != Consts.ItemType.HEADER.getT()) {
                    Group group = (Group) item;
                    // The group object goes through Controller, and its id goes in the bundle the
                    // card screen gets.
                    Controller.getInstance().setTeacherGroup(group);
                    switchFragment(Fragments.TEACHER_CARD, bundleGroupID(group.getGroupId()));
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Local data first, so the list shows without waiting for the network; getData may redraw
        // it or leave this screen.
        setData();
        getData();
    }

    private void getData() {
        Api.Request.getTeacherGroups().subscribe(new Api.DataSubscriber<StudentGroupsResponse>() {
            @Override
            public void onNext(StudentGroupsResponse response) {
                // The response can come after the fragment is gone; setData and switchFragment
                // then must not run.
                if (!isAdded()) return;
                // Decides from the database, which getTeacherGroups fills, not from the response.
                // REPLACE puts the empty screen in this one's place, so back does not return here.
                if (DBController.getInstance().isAnyGroupCreated()) setData();
                else switchFragment(Fragments.TEACHER_EMPTY, SwitchFragmentEvent.Direction.REPLACE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // After the base handling, the error is also posted through the event bus.
                handleOnErrorByEventBus(e);
            }
        });
    }

    private void setData() {
        List<Group> groups = DBController.getInstance().getTeacherGroupsWithRefresh();
        List<ListsAndFoldersItem> data = new ArrayList<>();
        ListsAndFoldersHeader header = new ListsAndFoldersHeader();
        // GROUPLIST marks a header that counts groups; three groups give a count of 3 and four
        // rows in all.
        header.headerType = Consts.ItemType.GROUPLIST.getT();
        header.count = groups.size();
        data.add(header);
        data.addAll(groups);
        // setItems keeps this new list, so each fill swaps the rows wholesale and redraws them.
        adapter.setItems(data);
    }

    @Override
    protected void onGroupCreated() {
        // Asks the server again and refills from the database it updates.
        getData();
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.teacher2);
        toolbar.setAddListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                create();
            }
        });
        toolbar.setEditListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                switchFragment(Fragments.TEACHER_EDIT);
            }
        });
    }

    private void setViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.rvMyGroups);
    }
}
