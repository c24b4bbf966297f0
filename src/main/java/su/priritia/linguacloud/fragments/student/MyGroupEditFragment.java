/*
 * Shows a list of groups in edit mode, where tapping a row toggles its checked flag and the
 * footbar's delete action removes every checked row. onCreateView binds the views, sets a
 * back-only toolbar, puts the footbar into delete-only mode with its listener, then creates the
 * adapter and switches it to edit mode. Every row except the header at index 0 is treated as
 * MyGroupsData, and its checked field is the only selection state. Both the click handler and
 * delete depend on that.
 */
package su.priritia.linguacloud.fragments.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.MyGroupAdapter;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.test.MyGroupsData;
import su.priritia.linguacloud.view.FootbarView;
import su.priritia.linguacloud.view.ToolbarView;

public class MyGroupEditFragment extends BaseFragment {

    private static final String TAG = MyGroupEditFragment.class.getSimpleName();

    private ToolbarView toolbar;
    private FootbarView footbar;
    private RecyclerView recyclerView;
    private MyGroupAdapter adapter;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GROUP_EDIT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_edit, container, false);
        setViews(view);
        setToolbar();
        setListeners();
        initList();
        return view;
    }

    private void initList() {
        adapter = new MyGroupAdapter();
        adapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
            @Override
            public void exec(ListsAndFoldersItem item) {
                if (item.getItemType() != Consts.ItemType.HEADER.getT()) {
                   // The flag toggles only in edit mode. notifyDataSetChanged makes the adapter
                   // rebind all rows after the change.
                   if (adapter.isInEditMode()) {
                       ((MyGroupsData) item).checked = !((MyGroupsData) item).checked;
                       Log.v(TAG, "exec: " + ((MyGroupsData) item).checked);
                       adapter.notifyDataSetChanged();
                   }else Log.v(TAG, "exec: no edit mode ");
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Edit mode is turned on right after the adapter is attached, so the toggle branch of the
        // click listener applies from the first tap.
        adapter.setEditMode(true);
        getData();
    }

    private void getData(){
    }

    private void setListeners() {
        footbar.onlyDeleteMode();
        footbar.setActionsListeners(new FootbarView.ActionsListener() {
            @Override
            public void onDelete() {
                delete();
            }

            @Override
            public void onApply() {}

            @Override
            public void onSort() {}
        });
    }

    private void delete(){
        List<ListsAndFoldersItem> data = adapter.getList();
        List<Integer> positions = new ArrayList<>();
        // positions are shifted by the number of items removed before them
        for (int i = 1; i < data.size(); i++) {
            // The loop starts at 1 to skip the header row. Each later row is cast to MyGroupsData.
            if (((MyGroupsData) data.get(i)).checked){
                // Example: if rows 2 and 4 are checked, the positions are [2, 3], because removing
                // row 2 first moves row 4 down to index 3.
                int position = i - positions.size();
                positions.add(position);
            }
        }

        adapter.removeAt(positions);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.editing);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // The toolbar's back button hands off to the activity's own back handling.
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        footbar = view.findViewById(R.id.footbar);
        recyclerView = view.findViewById(R.id.recycler);
    }
}
