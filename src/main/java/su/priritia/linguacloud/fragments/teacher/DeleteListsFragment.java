/*
 * Lets a teacher check word lists of one group and remove them, first from the group and then as
 * lists, before going back. The group ID comes from the fragment arguments, and the group's lists
 * are read from the local database, reversed and shown as checkable items under one header. Delete
 * collects two IDs for each checked list, posts a lock event and, on a new thread, sends one
 * remove-from-group request per list. Only when all of those complete does deleteLists send the
 * list removals, then delete the group links locally and report through a callback. Every failure
 * path releases the lock and posts a sticky error dialog event.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.LockEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.GridLayoutHelper;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.utils.UtilsTransform;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.CheckableHeaderView;
import su.priritia.linguacloud.view.CheckableTeacherList;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.FootbarView;
import su.priritia.linguacloud.view.ToolbarView;

public class DeleteListsFragment extends BaseFragment {

    private static final String TAG = "DeleteListsFragment";

    private int groupID;

    private ToolbarView toolbar;
    private FootbarView footbar;
    private RecyclerView recyclerView;

    private ItemsAdapter<CheckableItem<ListsAndFoldersItem>, CustomListItemView> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set; if it lacks the key, getInt returns 0.
        groupID = getArguments().getInt("MY_GROUPS_ID");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.DELETE_LISTS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_list_from_group, container, false);

        setViews(view);
        setToolbar();
        setFootbar();

        initAdapter();

        return view;
    }

    private void initAdapter(){
        adapter = new ItemsAdapter<CheckableItem<ListsAndFoldersItem>, CustomListItemView>() {
            @Override
            protected CustomListItemView getCustomView(Context context, int viewType) {
                // Headers get the header view, and every other type gets the list row view.
                if (viewType == Consts.ItemType.HEADER.getT()){
                    return new CheckableHeaderView(context);
                } else {
                    return new CheckableTeacherList(context);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The view type is the wrapped item's own type, which is what getCustomView
                // compares against HEADER.
                return items.get(position).getItem().getItemType();
            }
        };

        adapter.setItemClickListener(new ICommand<CheckableItem<ListsAndFoldersItem>>() {
            @Override
            public void exec(CheckableItem<ListsAndFoldersItem> c) {
                // Headers cannot be checked; reverse flips the checked state of a list row.
                if (c.getItem().getItemType() != Consts.ItemType.HEADER.getT()){
                    c.reverse();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        final GridLayoutManager gridLayoutManager = GridLayoutHelper
                .getManagerForCheckableItems(getContext(), adapter);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        // This runs last, after the adapter and the layout manager are attached to the
        // RecyclerView.
        getData();
    }

    private void getData(){
        // A one-element array lets the anonymous subscriber below assign the result to a final
        // local.
        final List<ListsAndFoldersItem>[] groups = new List[1];
        // Observable.just takes an already computed value, so the database query runs right here
        // on the calling thread; only delivery is moved to the main thread.
        Observable.just(DBController.getInstance().getWordListsForGroup(groupID))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<List<WordList>>() {
                    @Override
                    public void onNext(List<WordList> wordLists) {
                        // makeGroups reverses wordLists in place, so the plain list handed to
                        // Controller is reversed as well, but it has no header.
                        groups[0] = makeGroups(wordLists);
                        List<ListsAndFoldersItem> lists = new ArrayList<>();
                        for(ListsAndFoldersItem item : wordLists){
                            lists.add(item);
                        }
                        // This replaces the teacher groups held in Controller with the lists of
                        // this group.
                        Controller.getInstance().setTeacherGroups(lists);
                        adapter.setItems(UtilsTransform.asCheckableItems(groups[0]));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    private List<ListsAndFoldersItem> makeGroups(List<WordList> lists){
        // The caller's list is reversed in place; for example [A, B, C] yields a header with count
        // 3, then C, B, A.
        Collections.reverse(lists);
        List<ListsAndFoldersItem> result = new ArrayList<>();
        ListsAndFoldersHeader header = new ListsAndFoldersHeader();
        header.headerType = Consts.ItemType.GROUPLIST.getT();
        // An empty group still gets a header, with count 0.
        header.count = lists.size();
        result.add(header);
        for (int i=0; i<lists.size(); i++){
            result.add(lists.get(i));
        }
        return result;
    }

    //----------------------------------------------------------------
    //                           *Footbar*
    //----------------------------------------------------------------
    private void setFootbar() {
        // Only delete does anything; apply and sort are left empty.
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
        // Nothing is sent and no lock is posted unless at least one list row is checked.
        if (!isChecked()){toast(R.string.choose_something); return;}

        // Both lists are read on the UI thread before the worker starts, from the same rows in the
        // same order, so index i of each refers to the same list.
        final List<Integer> ids = getCheckableIDs();
        final List<Integer> lIds = getCheckableLocalsIDs();

        // The lock is released in the deleteLists callback, whether that reports success or
        // failure, or when a remove-from-group request fails.
        EventBus.getDefault().postSticky(new LockEvent(true));
        // Building and subscribing to the requests happens on a new thread rather than the calling
        // one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Observable<SyncResponse>> responses = new ArrayList<>();
                Observable<SyncResponse> response;
                for (int i=0; i<ids.size(); i++){
                    response = (Api.Request.removeListFromGroup(groupID, ids.get(i)));
                    responses.add(response);
                }
                // With plain merge, the first failing request ends the stream in onError, so
                // deleteLists runs only when every remove-from-group request completed.
                Observable.<SyncResponse>merge(responses)
                        .subscribe(new Api.DataSubscriber<SyncResponse>() {

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                // Lists are removed by their getId values only after they have
                                // been taken out of the group by their _id values.
                                deleteLists(lIds, ids, new ICommand<Boolean>() {
                                    @Override
                                    public void exec(Boolean aBoolean) {
                                        EventBus.getDefault().postSticky(new LockEvent(false));
                                        if (aBoolean) {
                                            // isAdded and the null check matter because the
                                            // fragment may be detached by the time the callbacks
                                            // arrive.
                                            if (isAdded()){toast(R.string.done);}
                                            if (getActivity() != null) {
                                                getActivity().onBackPressed();
                                            }
                                        } else {
                                            if (isAdded()){toast(R.string.something_went_wrong);}
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                EventBus.getDefault().postSticky(new LockEvent(false));
                                if (isAdded()){
                                    toast(R.string.something_went_wrong);
                                }
                                if (e instanceof HttpException) {
                                    HttpException httpException = (HttpException) e;
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                                } else {
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                }
                            }

                            // Items emitted by the requests are ignored; only completion or
                            // failure decides the outcome.
                            @Override
                            public void onNext(SyncResponse response) {

                            }
                        });
            }
        }).start();
    }

    /**
     * Removes each list by its getId value, then on success deletes the group links for the _id
     * values locally and calls callback with true; on failure it calls it with false.
     */
    private void deleteLists(final List<Integer> lIds, final List<Integer> ids, final ICommand<Boolean> callback){
        List<Observable<SyncResponse>> responses = new ArrayList<>();
        Observable<SyncResponse> response;

        // One timestamp is shared by every removal request in this batch.
        String timeStamp = Utils.getTimeStampString();

        for (int i=0; i<lIds.size(); i++){
            response = (Api.Request.removeList(lIds.get(i), timeStamp));
            responses.add(response);
        }
        // mergeDelayError lets every request finish before a single onError is reported, so
        // onCompleted, and the local delete, happen only when all of them succeeded.
        Observable.mergeDelayError(responses)
                .subscribe(new Api.DataSubscriber<SyncResponse>() {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // subscribeOn moves the subscription, and so the local delete and the
                        // callback, onto the main thread.
                        Observable.just(ids)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Api.DataSubscriber<List<Integer>>() {
                                    @Override
                                    public void onNext(List<Integer> integers) {
                                        // The captured ids list is used; it is the same object
                                        // that just emitted as integers.
                                        DBController.getInstance().delWordListsAtGroup(ids);
                                        if (callback != null){
                                            callback.exec(true);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The callback releases the lock before the error dialog event is posted.
                        if (callback != null){
                            callback.exec(false);
                        }
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(httpException.message(), httpException.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }

                    @Override
                    public void onNext(SyncResponse response) {

                    }
                });
    }

    private boolean isChecked() {
        // Builds the full ID list only to test that it is not empty.
        return getCheckableIDs().size() != 0;
    }

    private List<Integer> getCheckableIDs() {
        List<CheckableItem<ListsAndFoldersItem>> list = adapter.getList();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).getItem().getItemType() != Consts.ItemType.HEADER.getT()) {

                CheckableItem<ListsAndFoldersItem> item = list.get(i);
                if (item.isChecked()) {
                    // The cast holds because makeGroups puts only WordList items after the single
                    // header.
                    ids.add(((WordList)(item.getItem())).get_id());
                }
            }
        }
        return ids;
    }

    private List<Integer> getCheckableLocalsIDs(){
        List<CheckableItem<ListsAndFoldersItem>> list = adapter.getList();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).getItem().getItemType() != Consts.ItemType.HEADER.getT()) {

                CheckableItem<ListsAndFoldersItem> item = list.get(i);
                if (item.isChecked()) {
                    // Same scan as getCheckableIDs, but it collects getId instead of get_id.
                    ids.add(((WordList)(item.getItem())).getId());
                }
            }
        }
        return ids;
    }

    //----------------------------------------------------------------
    //                           *Toolbar*
    //----------------------------------------------------------------
    private void setToolbar(){
        toolbar.setTitle(R.string.editing);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    //----------------------------------------------------------------
    //                           *Other*
    //----------------------------------------------------------------
    private void setViews(View v){
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        footbar = (FootbarView) v.findViewById(R.id.footbar);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        // The footbar is switched to delete-only mode as soon as it is found.
        footbar.onlyDeleteMode();
    }
}
