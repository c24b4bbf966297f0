/*
 * Shows the student's groups as a vertical list led by a single header row, and routes taps and
 * toolbar buttons to other screens. onCreateView binds the views first, then wires the toolbar,
 * then builds the adapter and fills it from DBController's copy of the student's groups. Both
 * loading methods pass their group list through makeGroupsData, which prepends the header. Tapping
 * a group row switches to the student card screen with the group id and name in a Bundle, and the
 * toolbar's edit and search buttons switch to the edit and search screens.
 */
package su.priritia.linguacloud.fragments.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.MyGroupAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

public class ListAndFoldersStFragment extends BaseFragment {

    private static final String TAG = "ListAndFoldersStFragment";

    private ToolbarView toolbar;
    private RecyclerView recyclerView;
    private MyGroupAdapter adapter;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.LISTS_AND_FOLDERS_STUDENT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_groups_coordinator, container, false);
        // setViews must run before setToolbar and initList, because both of them use the toolbar
        // and recyclerView fields that it assigns.
        setViews(view);
        setToolbar();
        initList();
        return view;
    }

    private void initList() {
        adapter = new MyGroupAdapter();
        adapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
            @Override
            public void exec(ListsAndFoldersItem item) {
                // The header row is skipped by comparing item types. Every other row is cast to
                // Group, so the adapter may hold only the header and Group rows.
                if (item.getItemType() != Consts.ItemType.HEADER.getT()) {
                    Bundle bundle = new Bundle();
                    // StudentClassFragment reads its group id in onCreate under this same key.
                    bundle.putInt("MY_GROUPS_ID", ((Group) item).getGroupId());
                    bundle.putString("GROUP_NAME", item.getName());
                    switchFragment(Fragments.STUDENT_CARD, bundle);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        getData2();
    }

    private void getData(){
        Api.Request.getStudentsGroup().subscribe(new Api.DataSubscriber<List<Group>>() {
            @Override
            public void onNext(List<Group> groupsResponse) {
                //make data with headers
                List<ListsAndFoldersItem> data = makeGroupsData(DBController.getInstance().getStudentsGroup());
                // The groupsResponse argument is not read. The rows come from
                // DBController.getStudentsGroup() as it stands when the response arrives.
                adapter.setItems(data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException){
                    HttpException he = (HttpException) e;
                    // A sticky post keeps the latest ErrorDialogEvent in EventBus, so a subscriber
                    // that registers later still receives it. HTTP failures carry the status code
                    // as well as the message.
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                }else EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
            }
        });
    }
    private void getData2(){
        // Reads from the database with no network call, so the list is filled before onCreateView
        // returns.
        adapter.setItems(makeGroupsData(DBController.getInstance().getStudentsGroupCopy()));
    }

    private List<ListsAndFoldersItem> makeGroupsData(List<Group> data){
        List<ListsAndFoldersItem> groupsData = new ArrayList<>();
        ListsAndFoldersHeader titleHeader = new ListsAndFoldersHeader();
        titleHeader.headerType = Consts.ItemType.GROUPLIST.getT();
        // The count is the number of groups, not rows. For 3 groups the result has 4 items, with
        // the header at index 0 and a count of 3. An empty list gives just the header with a count
        // of 0.
        titleHeader.count = data.size();
        groupsData.add(titleHeader);

        groupsData.addAll(data);

        return groupsData;
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_student_empty_title);
        toolbar.setEditListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                toEdit();
            }
        });
        toolbar.setCloudLeftSearch(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                toSearch();
            }
        });
    }

    private void toSearch(){
        switchFragment(Fragments.STUDENT_GROUP_SEARCH);
    }

    private void toEdit(){
        switchFragment(Fragments.GROUP_EDIT);
    }

    private void setViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.rvMyClasses);
    }
}
