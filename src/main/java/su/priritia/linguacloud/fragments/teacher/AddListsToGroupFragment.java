/*
 * Shows word lists and folders in a RecyclerView through AddAdapter and attaches one chosen word
 * list to the group whose id arrives in the fragment arguments. Clicking a folder passes its id to
 * the adapter, and clicking a word list makes it the checked one. The add button runs
 * applyWithBigData2 only when a word list is checked and each of its words has at least one
 * translation. That path locks the UI with a sticky LockEvent and hands the list and group id to
 * NotMainRealm on a worker thread. Its callbacks then upload the list, resolve its server id, poll
 * until the server holds as many words as the local list, and finally request the add to the
 * group. Results leave this fragment only as sticky EventBus events: ListEndSyncEvent on success
 * and ErrorDialogEvent on failure, with the local list deleted when a request fails.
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
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.LinguaCloudApp;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.AddAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.ListEndSyncEvent;
import su.priritia.linguacloud.event.LockEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.ListUploader;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.ListID;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

/**
 * Selection state lives only in the adapter. groupID and pollAttemptsLeft are fields because the
 * background threads and network callbacks started from applyWithBigData2 read them after the
 * click handler has returned.
 */
public class AddListsToGroupFragment extends BaseFragment {
    /**
     * Log tag for the per-poll word-count line written in getWordsAndAddToGroup.
     */
    private static final String TAG = "AddListsToGroupFragment";

    private ToolbarView toolbar;
    /**
     * Holds the displayed items and their checked flags. Every selection query reads
     * adapter.getList() afresh, so no separate copy of the selection is kept.
     */
    private AddAdapter adapter;
    private RecyclerView recyclerView;
    private TextView add;
    /**
     * Set once in onCreate and then read from worker threads and callbacks for the copy call, the
     * upload, the add-to-group request and the end-of-sync event.
     */
    private int groupID;
    // Remaining word-count polls for the current upload. 180 polls 5 s apart give 15 minutes.
    private int pollAttemptsLeft;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt yields 0 when the key is absent, but getArguments() itself must be
        // non-null, so the fragment has to be created with an arguments bundle.
        groupID = getArguments().getInt("MY_GROUPS_ID");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.ADD_LISTS_TO_GROUP;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_lists_to_group, container, false);

        // setViews must run first, because the toolbar, listener and adapter setup dereference the
        // view fields it assigns.
        setViews(v);
        setToolbar();
        setListeners();
        initAdapter();

        return v;
    }

    private void setListeners() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order of the checks matters: checkTranslates calls getItem() on the result
                // of getCheckableOneList, which is null when no word list is checked. Running
                // isSomethingChecked first prevents a NullPointerException.
                if(isSomethingChecked()) {
                    if(checkTranslates()) {
                        // applyWithBigData2 is the only upload path the button triggers.
                        applyWithBigData2();
                    } else {
                        toast(R.string.no_translates);
                    }
                } else {
                    toast(R.string.choose_something);
                }
            }
        });
    }

    private void initAdapter() {
        // The click listener has to be attached before the adapter is given to the RecyclerView
        // and filled by getData(0).
        adapter = new AddAdapter();
        adapter.setItemClickListener(new ICommand<CheckableItem<ListsAndFoldersItem>>() {
            @Override
            public void exec(CheckableItem<ListsAndFoldersItem> data) {
                // uncheckAll runs before the clicked word list is toggled. getCheckableOneList and
                // the upload act only on the first checked word list found in adapter order.
                if (data.getItem().getItemType() == Consts.ItemType.WORDLIST.getT()) {
                    adapter.uncheckAll();
                    data.setChecked(!data.isChecked());
                    adapter.notifyDataSetChanged();
                }

                // Clicking a folder changes no check state. It only passes the folder's id to the
                // adapter through getData.
                if (data.getItem().getItemType() == Consts.ItemType.FOLDER.getT()) {
                    int id = ((Folder) data.getItem()).getId();

                    getData(id);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        // The first load passes id 0, the same way a folder click passes the folder's id.
        getData(0);
    }

    /**
     * Thin wrapper so that the initial load and folder clicks both go through a single call to
     * adapter.setData.
     */
    private void getData(int id) {
        adapter.setData(id);
    }

    /**
     * Returns a new wrapper around the first checked word list in adapter order, or null when none
     * is checked. Unlike getCheckableList, this method leaves the wrapper's own checked flag
     * unset, and callers only use getItem().
     */
    private CheckableItem<WordList> getCheckableOneList() {
        List<CheckableItem<ListsAndFoldersItem>> list = adapter.getList();
        CheckableItem<WordList> ci = null;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItem().getItemType() == Consts.ItemType.WORDLIST.getT()
                    && list.get(i).isChecked()) {
                ci = new CheckableItem<>((WordList) list.get(i).getItem());
                break;
            }
        }

        return ci;
    }

    /**
     * Returns true only if every word of the checked list has at least one translation in the
     * local database. Callers must make sure a word list is checked first.
     */
    private boolean checkTranslates() {
        int id = getCheckableOneList().getItem().getId();

        List<Word> words = DBController.getInstance().getWords(id);

        // Makes one database query per word and stops at the first word with no translations. For
        // example, with three words where the second has none, it returns false at i = 1 and never
        // queries the third. A list with no words returns true.
        for (int i = 0; i < words.size(); i++) {
            int tSize = DBController.getInstance().getTranslates(words.get(i).getId()).size();
            if (tSize == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when at least one checked word list exists. Checked folders never count,
     * because getCheckableList drops them.
     */
    private boolean isSomethingChecked() {
        List<CheckableItem<WordList>> list = getCheckableList();
        List<Integer> ids = new ArrayList<>();

        boolean someChecked = false;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                ids.add(list.get(i).getItem().getId());
            }
        }

        // The ids are collected only so their count can be tested. Any non-empty result means
        // something is checked.
        if (ids.size() != 0) {
            someChecked = true;
        }

        return someChecked;
    }

    /**
     * Builds fresh wrappers, each marked checked, for only the checked word lists. Folders are
     * skipped whatever their check state, and an empty adapter list gives an empty result.
     */
    private List<CheckableItem<WordList>> getCheckableList() {
        List<CheckableItem<WordList>> checkableList = new ArrayList<>();
        List<CheckableItem<ListsAndFoldersItem>> list = adapter.getList();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItem().getItemType() == Consts.ItemType.WORDLIST.getT()) {
                if (list.get(i).isChecked()) {
                    CheckableItem<WordList> item = new CheckableItem<>((WordList) list.get(i).getItem());
                    item.setChecked(true);
                    checkableList.add(item);
                }
            }
        }

        return checkableList;
    }

    /**
     * listener and fListener are passed unchanged to NotMainRealm.makeCopyOfListsToGroups3
     * together with the chosen list id and groupID. Which callback fires, and when, is up to that
     * call.
     */
    private void _getCheckableIDs(final ICommand<Integer> listener, final ICommand<Integer> fListener) {
        // The lock is posted on the calling thread before the worker starts, so the UI is locked
        // before any work begins. Because the event is sticky, a subscriber that registers later
        // still receives the latest lock state.
        EventBus.getDefault().postSticky(new LockEvent(true));

        // The adapter is read here, on the calling thread, before the worker starts, so the worker
        // thread only ever sees a plain int.
        final int wId = getCheckableOneList().getItem().getId();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs synchronously on the worker thread. Any threads that the callbacks start
                // keep running after this call returns.
                NotMainRealm.makeCopyOfListsToGroups3(wId, groupID, listener, fListener);

                // The unlock is posted as soon as makeCopyOfListsToGroups3 returns. It does not
                // wait for any upload or polling started from fListener.
                EventBus.getDefault().postSticky(new LockEvent(false));
            }
        }).start();
    }

    private void setToolbar() {
        // The back arrow behaves exactly like the system back button, by delegating to the
        // activity.
        toolbar.setTitle(R.string.add_lists_to_group);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void apply1() {
        _getCheckableIDs(new ICommand<Integer>() {
            @Override
            public void exec(Integer data) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().onBackPressed();
                        }
                    });
                }
            }
        }, new ICommand<Integer>() {
            @Override
            public void exec(final Integer listID) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String lastChanged = Utils.getTimeStampString();

                        ListUploader.getListFromDB2v6(listID, lastChanged, true, groupID).subscribe(new Api.DataSubscriber<Map<Integer, SyncResponse>>() {
                            @Override
                            public void onNext(Map<Integer, SyncResponse> map) {
                                Api.Request.getServerListIDComp(listID).subscribe(new Api.DataSubscriber<ListID>() {
                                    @Override
                                    public void onNext(final ListID data) {
                                        NotMainRealm.updateWordListIDAtGroupWithNewRealm(listID, data.id);
                                        NotMainRealm.getWordListByServerIDSyncOffWithNewRealm(data.id);

                                        Api.Request.addListToGroupComp(groupID, data.id).subscribe(new Api.DataSubscriber<SyncResponse>() {
                                            @Override
                                            public void onNext(SyncResponse response) {
                                                if (response.status == 1) {
                                                    EventBus.getDefault().postSticky(new ListEndSyncEvent(data.id, groupID));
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

                                                NotMainRealm.deleteWordListWithNewRealm(listID); // не заливается
                                            }
                                        });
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

                                        NotMainRealm.deleteWordListWithNewRealm(listID); // не заливается
                                    }
                                });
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

                                NotMainRealm.deleteWordListWithNewRealm(listID); // не заливается
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private void applyWithBigData() {
        _getCheckableIDs(new ICommand<Integer>() {
            @Override
            public void exec(Integer data) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().onBackPressed();
                        }
                    });
                }
            }
        }, new ICommand<Integer>() {
            @Override
            public void exec(final Integer listID) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String lastChanged = Utils.getTimeStampString();

                        ListUploader.getListFromDB2v7ToBigData(listID, lastChanged, true, groupID, new ICommand<Void>() {
                            @Override
                            public void exec(Void data) {
                                Api.Request.getServerListIDComp(listID).subscribe(new Api.DataSubscriber<ListID>() {
                                    @Override
                                    public void onNext(ListID data) {
                                        final ListID listData = data;
                                        NotMainRealm.updateWordListIDAtGroupWithNewRealm(listID, data.id);

                                        // проверка добавленности всех слов
                                        final int wordsCount = NotMainRealm.getWordsCount(listID);

                                        final Boolean[] stop = {false};
                                        final int[] timesCount = {180}; // 15 минут

                                        while (timesCount[0] > 0 && stop[0] != true) {
                                            Api.Request.getWords(listID).subscribe(new Api.DataSubscriber<List<Word>>() {
                                                @Override
                                                public void onNext(List<Word> data) {
                                                    Log.i(TAG, "onNext: " + data.size() + " | " + wordsCount);

                                                    if (data.size() >= wordsCount) {
                                                        stop[0] = true;
                                                        NotMainRealm.getWordListByServerIDSyncOffWithNewRealm(listData.id);

                                                        Api.Request.addListToGroupComp(groupID, listData.id).subscribe(new Api.DataSubscriber<SyncResponse>() {
                                                            @Override
                                                            public void onNext(SyncResponse data) {
                                                                if (data.status == 1) {
                                                                    EventBus.getDefault().postSticky(new ListEndSyncEvent(listData.id, groupID));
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

                                                                NotMainRealm.deleteWordListWithNewRealm(listID); // не заливается
                                                            }
                                                        });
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

                                                    NotMainRealm.deleteWordListWithNewRealm(listID); // не заливается
                                                }
                                            });

                                            timesCount[0]--;

                                            try {
                                                Thread.sleep(5000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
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

                                        NotMainRealm.deleteWordListWithNewRealm(listID); // не заливается
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private void applyWithBigData2() {
        // The first callback closes this screen with onBackPressed on the UI thread. The null
        // check skips this when the fragment is no longer attached to an activity.
        _getCheckableIDs(new ICommand<Integer>() {
            @Override
            public void exec(Integer data) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().onBackPressed();
                        }
                    });
                }
            }
        }, new ICommand<Integer>() {
            // The second callback receives the local id of the list to upload. Each call starts
            // its own thread, so the blocking upload call below never runs on the thread that
            // invoked the callback.
            @Override
            public void exec(final Integer listID) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The current timestamp string is passed as the lastChanged value of the
                        // upload.
                        String lastChanged = Utils.getTimeStampString();

                        // The ICommand<Void> is the only continuation handed to the uploader. Only
                        // when it runs does the method go on to ask for the server id, and no
                        // failure callback is passed at this step.
                        ListUploader.getListFromDB2v7ToBigData(listID, lastChanged, true, groupID, new ICommand<Void>() {
                            @Override
                            public void exec(Void data) {
                                // Looks up the server-side id that belongs to the local listID now
                                // that the upload has finished.
                                Api.Request.getServerListIDComp(listID).subscribe(new Api.DataSubscriber<ListID>() {
                                    @Override
                                    public void onNext(ListID data) {
                                        // Stores the server id against the local list's group
                                        // entry before polling, so the local record is linked even
                                        // if polling later fails.
                                        NotMainRealm.updateWordListIDAtGroupWithNewRealm(listID, data.id);

                                        // The local word count is the target for polling. The
                                        // server must report at least this many words before the
                                        // list is added to the group.
                                        int wordsCount = NotMainRealm.getWordsCount(listID);

                                        // The counter is reset for this upload just before the
                                        // first poll. It is a single fragment field, so every poll
                                        // chain from this fragment shares it.
                                        pollAttemptsLeft = 180;
                                        getWordsAndAddToGroup(listID, wordsCount, data.id);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Each request failure in this chain follows the same
                                        // pattern: for an HttpException, both the HTTP message and
                                        // the status code go into the dialog event, otherwise only
                                        // the throwable's message. The local list is then deleted
                                        // by its local id.
                                        super.onError(e);

                                        if (e instanceof HttpException) {
                                            HttpException error = (HttpException) e;
                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                                        } else {
                                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                        }

                                        NotMainRealm.deleteWordListWithNewRealm(listID); // не заливается
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * listID is the local id, used for polling and for deletion on failure. newListID is the
     * server id, used for the final local update, the add-to-group request and the end event.
     * pollAttemptsLeft must be set before the first call.
     */
    private void getWordsAndAddToGroup(final int listID, final int wordsCount, final int newListID) {
        // Polls the server's words for the local listID, waiting 5 seconds before each request.
        // While the server returns fewer than wordsCount words, the method calls itself again. It
        // stops when the count is reached, a request fails or the attempts run out.
        Api.Request.getWords(listID).delay(5L, TimeUnit.SECONDS).subscribe(new Api.DataSubscriber<List<Word>>() {
            @Override
            public void onNext(List<Word> data) {
                Log.i(TAG, "onNext: " + data.size() + " | " + wordsCount);

                // Uses >= so that a server holding extra words also passes. For example, with
                // wordsCount 120, a reply of 80 words triggers another poll, while a reply of 120
                // or 125 moves on to the group step. When wordsCount is 0, the first reply passes.
                if (data.size() >= wordsCount) {
                    // Called with the server id before the add request, so it runs whether or not
                    // the add request later succeeds.
                    NotMainRealm.getWordListByServerIDSyncOffWithNewRealm(newListID);

                    Api.Request.addListToGroupComp(groupID, newListID).subscribe(new Api.DataSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse data) {
                            // Only status 1 posts ListEndSyncEvent. Any other status ends the
                            // chain silently, with no event posted and no deletion.
                            if (data.status == 1) {
                                EventBus.getDefault().postSticky(new ListEndSyncEvent(newListID, groupID));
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

                            NotMainRealm.deleteWordListWithNewRealm(listID); // не заливается
                        }
                    });

                } else if (--pollAttemptsLeft > 0) {
                    getWordsAndAddToGroup(listID, wordsCount, newListID);
                } else {
                    // When the attempts run out, only a generic error dialog is posted. Unlike the
                    // onError paths, this branch leaves the local list in place. The string comes
                    // from the application context rather than from the fragment.
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(LinguaCloudApp.context.getString(R.string.something_went_wrong)));
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed poll ends the chain immediately, with no retry, even when attempts
                // remain.
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException error = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }

                NotMainRealm.deleteWordListWithNewRealm(listID); // не заливается
            }
        });
    }

    private void setViews(View v) {
        // The layout must contain toolbar, rvDemoSamples and tvAdd, or the later setup calls fail
        // on a null view.
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) v.findViewById(R.id.rvDemoSamples);
        add = (TextView) v.findViewById(R.id.tvAdd);
    }
}
