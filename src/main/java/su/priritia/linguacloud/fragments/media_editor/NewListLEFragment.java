/*
 * Shows a vertical list of list-editor rows that the user can reorder by dragging. initList
 * creates an anonymous ItemsAdapter that builds a ListEditorItem for each row. It sets a
 * LinearLayoutManager on the RecyclerView, attaches an ItemTouchHelper, and then fills the adapter
 * with four fixed entries, each with a name and a count. In the toolbar, the back button pops the
 * fragment and the apply button calls notImplemented().
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.test.DataListEditor;
import su.priritia.linguacloud.view.ListEditorItem;
import su.priritia.linguacloud.view.ToolbarView;

public class NewListLEFragment extends BaseFragment {

    private ToolbarView toolbar;
    private RecyclerView recyclerView;
    /**
     * Holds the rows that are shown; drag moves reorder the list returned by adapter.getList()
     * directly.
     */
    private ItemsAdapter<DataListEditor, ListEditorItem> adapter;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.NEW_LIST_LE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_list_le, container, false);
        setViews(v);
        setToolbar();
        initList();
        return v;
    }

    private void initList() {
        adapter = new ItemsAdapter<DataListEditor, ListEditorItem>() {
            @Override
            protected ListEditorItem getCustomView(Context context, int viewType) {
                return new ListEditorItem(context);
            }
        };
        recyclerView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // The touch helper is attached before the items are set; it only needs the RecyclerView.
        initTouchHelper();
        // getData(1) yields exactly four rows, because each loop pass adds four entries.
        adapter.setItems(getData(1));
    }

    private void initTouchHelper() {
        // makeFlag is used only with ACTION_STATE_DRAG, so the swipe flags stay zero: rows can be
        // dragged but never swiped, and onSwiped is not reached.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // drag in all four directions
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, 0x33);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = viewHolder1.getAdapterPosition();
                // move item in `fromPos` to `toPos` in adapter.
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(adapter.getList(), i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(adapter.getList(), i, i - 1);
                    }
                }
                // The data is swapped before notifying, so when RecyclerView animates the move,
                // its rows already match the list.
                adapter.notifyItemMoved(fromPos, toPos);
                return true;// true if moved, false otherwise
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_new_list_le_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        toolbar.setApplyListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                notImplemented();
            }
        });
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
    }

    private List<DataListEditor> getData(int itemCount) {
        return getTestData(itemCount);
    }

    /**
     * Returns 4 × itemCount entries in the same fixed order; an itemCount of 0 or less gives an
     * empty list.
     */
    private List<DataListEditor> getTestData(int itemCount) {
        List<DataListEditor> data = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            data.add(new DataListEditor("Агенты U.N.K.L.E (Избранное)", 20));
            data.add(new DataListEditor("Агенты U.N.K.L.E (Сленговые фразы)", 30));
            data.add(new DataListEditor("Агенты U.N.K.L.E (Популярные)", 85));
            data.add(new DataListEditor("Агенты U.N.K.L.E (Саундтрек)", 54));
        }
        return data;
    }
}
