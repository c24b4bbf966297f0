/*
 * Lets the user pick list filters in a checkbox list and commit them to the shared Controller. If
 * the Controller already holds a non-empty list, that list is shown and its checked flags are
 * snapshotted; otherwise filters are fetched from the server and wrapped as checkable items.
 * Tapping a row toggles it, and the all-checkbox sets every row to its own state. Apply stores the
 * adapter's list in the Controller and clears storedFilters, so onDestroyView skips its restore.
 * Leaving any other way resets the stored items to the snapshot.
 */
package su.priritia.linguacloud.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.utils.UtilsTransform;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.ListsFilters;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.FilterItemView;
import su.priritia.linguacloud.view.ToolbarView;

public class FilterFragment extends BaseFragment {

    private static final String TAG = FilterFragment.class.getSimpleName();
    private ToolbarView toolbar;
    private RecyclerView recyclerView;
    private ItemsAdapter<CheckableItem<ListsFilters>, FilterItemView> adapter;
    private CheckBox cbAll;
    /**
     * Non-null only while editing a list taken from the Controller and before Apply; storedChecked
     * holds its checked flags by matching index.
     */
    private List<CheckableItem<ListsFilters>> storedFilters;
    private boolean[] storedChecked;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.FILTER;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        setViews(view);
        setToolbar();
        initAdapter();
        getData();
        setListeners();

        return view;
    }

    private void setListeners() {
        cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkAll();
            }
        });
    }

    /**
     * Sets every row to the all-checkbox's state. The listener fires on each change of that box,
     * so unchecking it clears all rows.
     */
    private void checkAll() {
        List<CheckableItem<ListsFilters>> list = adapter.getList();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setChecked(cbAll.isChecked());
            adapter.notifyDataSetChanged();
        }
    }

    private void getData() {
        // A null or empty Controller list both fall through to a server fetch.
        if (Controller.getInstance().getFilters() != null && Controller.getInstance().getFilters().size() != 0) {
            storedFilters = Controller.getInstance().getFilters();
            storedChecked = new boolean[storedFilters.size()];
            for (int i = 0; i < storedFilters.size(); i++) {
                storedChecked[i] = storedFilters.get(i).isChecked();
            }
            adapter.setItems(storedFilters);
        } else {
            // Fetched filters reach the Controller only through Apply. storedFilters stays null
            // here, so onDestroyView has nothing to restore.
            Api.Request.getFilters().subscribe(new Api.DataSubscriber<List<ListsFilters>>() {
                @Override
                public void onNext(List<ListsFilters> filters) {
                    adapter.setItems(UtilsTransform.asCheckableItems(filters));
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

    private void initAdapter() {
        adapter = new ItemsAdapter<CheckableItem<ListsFilters>, FilterItemView>() {
            @Override
            protected FilterItemView getCustomView(Context context, int viewType) {
                return new FilterItemView(context);
            }
        };
        adapter.setItemClickListener(new ICommand<CheckableItem<ListsFilters>>() {
            @Override
            public void exec(CheckableItem<ListsFilters> item) {
                // Flips the flag on the item object itself, then redraws the list.
                item.setChecked(!item.isChecked());
                adapter.notifyDataSetChanged();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        if (storedFilters != null) {
            // Stops at the shorter of the list and the snapshot, so a list whose size changed
            // cannot index past the array.
            for (int i = 0; i < storedFilters.size() && i < storedChecked.length; i++) {
                storedFilters.get(i).setChecked(storedChecked[i]);
            }
            storedFilters = null;
        }
        super.onDestroyView();
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerFilter);
        cbAll = (CheckBox) view.findViewById(R.id.cbFilterAll);
    }

    private void setToolbar() {
        toolbar.setTitle(getString(R.string.fragment_filter_title));
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        toolbar.setApplyListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // Cleared before leaving so the restore in onDestroyView, whenever it runs, does
                // not undo the choices just saved.
                storedFilters = null;
                Controller.getInstance().setFilters(adapter.getList());
                getActivity().onBackPressed();
            }
        });
    }
}
