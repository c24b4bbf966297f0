/*
 * Lets the user choose categories (filters) fetched from the server, then uploads the word list
 * together with the chosen ones. getData loads the filters through Api.Request.getFilters and
 * wraps them as checkable rows; tapping a row toggles its check mark. The create-category text
 * opens a text-input dialog, sends the entered name with addFilter and reloads the filters on
 * success. The toolbar's apply button collects the checked filter ids into a string and calls
 * uploadList. On success it stores the returned id for the word list and navigates back to the
 * word list screen. Each request failure posts a sticky ErrorDialogEvent on EventBus.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.utils.UtilsTransform;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.ListsFilters;
import su.priritia.linguacloud.model.ResponseWithID;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.FilterItemView;
import su.priritia.linguacloud.view.ToolbarView;

public class SelectCategoryFragment extends BaseFragment {

    private static final String TAG = "SelectCategoryFragment";

    private TextView createCategory;
    private RecyclerView recyclerView;
    private ToolbarView toolbar;

    /**
     * The adapter's rows carry the check state; getChecked reads it back when apply is pressed.
     */
    private ItemsAdapter<CheckableItem<ListsFilters>, FilterItemView> adapter;
    private int listID;
    /**
     * Read from the "IS_FOR_CHILDREN" argument and sent negated as uploadList's second argument.
     */
    private boolean isForChildren;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getBoolean gives false when the key is absent, so a missing flag sends true to
        // uploadList.
        isForChildren = getArguments().getBoolean("IS_FOR_CHILDREN");
        listID = getArguments().getInt("wordlist_id");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.SELECT_CATEGORY;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_category, container, false);
        setViews(view);
        setToolbar();
        setListeners();
        initList();
        return view;
    }

    private void setListeners() {
        createCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateCategory();
            }
        });
    }

    private void onCreateCategory() {
        alertEnterText(getContext(), getString(R.string.create_category_title),
                getString(R.string.enter_category_name), new ICommand<String>() {
                    @Override
                    public void exec(String data) {
                        // The text entered in the dialog is sent to the server as the new
                        // category's name.
                        Api.Request.addFilter(data)
                                .subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                                    @Override
                                    public void onNext(SimpleStatusResponse data) {
                                        // Status 1 is treated as success. The whole filter list is
                                        // then fetched again through getData, which replaces the
                                        // adapter's items.
                                        if (data.status == 1) {
                                            toast(R.string.done);
                                            getData();
                                        } else {
                                            toast(R.string.something_went_wrong);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // The base subscriber's onError runs first. A sticky event
                                        // stays stored in EventBus, so a subscriber that registers
                                        // later still receives the dialog request.
                                        super.onError(e);
                                        // For an HTTP failure the dialog gets the response's
                                        // status message and code; for any other error it gets
                                        // only the exception message.
                                        if (e instanceof HttpException) {
                                            HttpException ex = (HttpException)e;
                                            EventBus.getDefault().postSticky(
                                                    new ErrorDialogEvent(ex.message(), ex.code()));
                                        } else {
                                            EventBus.getDefault().postSticky(
                                                    new ErrorDialogEvent(e.getMessage()));
                                        }
                                    }
                                });
                    }
                });
    }

    private void initList() {
        adapter = new ItemsAdapter<CheckableItem<ListsFilters>, FilterItemView>() {
            @Override
            protected FilterItemView getCustomView(Context context, int type) {
                return new FilterItemView(context);
            }
        };
        adapter.setItemClickListener(new ICommand<CheckableItem<ListsFilters>>() {
            @Override
            public void exec(CheckableItem<ListsFilters> data) {
                // The check mark is flipped in place on the row object. notifyDataSetChanged then
                // redraws every row so the new state is shown.
                data.setChecked(!data.isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        getData();
    }

    private void getData() {
        Api.Request.getFilters().subscribe(new Api.DataSubscriber<List<ListsFilters>>() {
            @Override
            public void onNext(List<ListsFilters> data) {
                // Each server filter becomes a checkable row, and the result replaces whatever the
                // adapter held before.
                adapter.setItems(UtilsTransform.asCheckableItems(data));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException ex = (HttpException)e;
                    EventBus.getDefault().postSticky(
                            new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(
                            new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Returns the checked filters in the adapter's row order; with no rows or none checked it
     * returns an empty list.
     */
    private List<ListsFilters> getChecked() {
        List<ListsFilters> filters = new ArrayList<>();
        List<CheckableItem<ListsFilters>> list = adapter.getList();
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (list.get(i).isChecked()) {
                filters.add(list.get(i).getItem());
            }
        }
        return filters;
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.select_category_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        toolbar.setApplyListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                onApply();
            }
        });
    }

    private void onApply() {
        // Sends the word list id, the negated IS_FOR_CHILDREN flag and the checked filter ids as a
        // string such as "[3, 7]".
        Api.Request.uploadList(listID, !isForChildren, makeFilters()).subscribe(new Api.DataSubscriber<ResponseWithID>() {
            @Override
            public void onNext(ResponseWithID data) {
                if (data.status == 1) {
                    toast(R.string.done);
                    // The id returned by the server is saved locally before navigating back, so
                    // the word list screen can show the updated cloud state.
                    DBController.getInstance().updateWordlistCloudState(listID, data.id);
                    backToFragment2(Fragments.WORDLIST);
                } else {
                    // A failed status shows the server's reason text when one is given, and a
                    // generic message otherwise.
                    if (data.reason != null) {
                        toast(data.reason);
                    } else {
                        toast(R.string.something_went_wrong);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException ex = (HttpException)e;
                    EventBus.getDefault().postSticky(
                            new ErrorDialogEvent(ex.message(), ex.code()));
                } else {
                    EventBus.getDefault().postSticky(
                            new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * Turns the checked filters into a bracketed, comma-separated id string with
     * Arrays.deepToString. Example: checked ids 3 and 7 give "[3, 7]", and nothing checked gives
     * "[]".
     */
    private String makeFilters() {
        List<ListsFilters> checked = getChecked();
        // The constructor argument only sets the initial capacity, so it does not affect the
        // resulting string.
        List<Integer> filters = new ArrayList<>(checked.size() * 2);
        for (ListsFilters filter : checked) filters.add(filter.id);
        return Arrays.deepToString(filters.toArray(new Integer[filters.size()]));
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        createCategory = (TextView) view.findViewById(R.id.tvCreateNewCategory);
    }
}
