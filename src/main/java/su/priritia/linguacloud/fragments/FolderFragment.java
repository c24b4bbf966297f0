/*
 * Shows the contents of one folder in a single RecyclerView, loaded either from the local database
 * or from the server. onCreate reads the folder id, the mode flag and the name from the arguments.
 * onCreateView then wires the toolbar, builds the local adapter and both layout managers, and
 * loads the data. In local mode, setContent2 copies the folder from the database and zips its
 * subfolders and word lists into one headed item list, and onResume attaches that list as a grid
 * or a list. In online mode, the server response swaps in a LibrarySearchAdapter. Item clicks open
 * another FolderFragment or a word list screen through switchFragment.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.LibrarySearchAdapter;
import su.priritia.linguacloud.adapter.ListsAndFoldersAdapter;
import su.priritia.linguacloud.behaviors.uibehavior.AddTouchWordlistMove;
import su.priritia.linguacloud.behaviors.uibehavior.RecyclerViewTouchCallbackBehavior;
import su.priritia.linguacloud.command.AddListOrFolder;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.database.transaction.FolderTransaction;
import su.priritia.linguacloud.database.transaction.WordListTransaction;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.helper.GridLayoutHelper;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.LibFolder;
import su.priritia.linguacloud.model.LibWordlist;
import su.priritia.linguacloud.model.ListsAndFolders;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.view.ToolbarView;

public class FolderFragment extends BaseFragment {

    /**
     * Id from the "folder_id" argument. Local mode uses it as the database key and online mode
     * uses it as the request id.
     */
    private int folderID;
    /**
     * Fixes the mode for the fragment's whole lifetime. When true, data comes from the server and
     * onResume skips the grid/list switch.
     */
    private boolean online;
    /**
     * Only used as the toolbar title once server data arrives. In local mode the title comes from
     * the stored folder instead.
     */
    private String folderName;

    private ToolbarView toolbar;
    private RecyclerView rvListsAndFolders;
    /**
     * Local-mode adapter. Online mode shows libAdapter in the same RecyclerView instead.
     */
    private ListsAndFoldersAdapter adapter;
    private LibrarySearchAdapter libAdapter;
    /**
     * Built around the local adapter and kept in step with its item list by setContent2.
     */
    private RecyclerViewTouchCallbackBehavior touchCallback;
    /**
     * Both managers are built once in initList, so onResume can swap between them without
     * recreating them.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Latest server response, read by initLibList right after onNext stores it.
     */
    private ListsAndFolders lf;
    /**
     * Detached copy obtained from NotMainRealm, and null until setContent2 finds the folder. The
     * add and edit toolbar actions both read it.
     */
    private Folder folder;

    private static final String TAG = FolderFragment.class.toString();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle getters fall back to 0, false and null for absent keys. The local click handler
        // passes only "folder_id", so a folder opened from it runs in local mode.
        folderID = getArguments().getInt("folder_id");
        online = getArguments().getBoolean("online_search");
        folderName = getArguments().getString("FOLDER_NAME");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.FOLDER;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_folder, container, false);

        // Order matters here: setToolbar and initList use the views found by setViews, and setData
        // needs the adapter and touch callback built in initList.
        setViews(v);
        setToolbar();
        initList();

        setData();

        return v;
    }

    private void setData() {
        // Local mode fetches the folder copy directly on this thread. Online mode only starts a
        // request and fills the list later, in onNext.
        if (!online) {
            setContent2();
        } else {
            getFolderDataO(folderID);
        }
    }

    /**
     * In local mode the grid or list choice is read on every resume, so a change made on another screen applies
     * when the user comes back. This runs after onCreateView, so the adapter and both layout
     * managers already exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Online screens keep the linear LibrarySearchAdapter attached by initLibList, so the
        // local adapter must not be put back over it.
        if (online) {
            return;
        }
        if (Controller.getInstance().isListsInGrid()) {
            setGrid();

        } else {
            setLinear();
        }
    }

    private void setViews(View v) {
        toolbar = v.findViewById(R.id.toolbar);
        rvListsAndFolders = v.findViewById(R.id.rvListsAndFolders);
    }

    private void setToolbar() {
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });

        // Online mode offers download. Local mode offers add and edit, and both of those use the
        // folder loaded by setContent2.
        if (online) {
            toolbar.setTitle(R.string.search);
            toolbar.setDownloadListener(new ToolbarView.ToolbarListener() {
                @Override
                public void onClick() {
                    downloadFolder();
                }
            });
        } else {
            toolbar.setTitle(R.string.my_lists);
            toolbar.setAddListener(new ToolbarView.ToolbarListener() {
                @Override
                public void onClick() {
                    // The new list or folder is created inside this folder by passing its id.
                    new AddListOrFolder(getActivity(), folder.getId());
                }
            });
            toolbar.setEditListener(new ToolbarView.ToolbarListener() {
                @Override
                public void onClick() {
                    // The editing screen takes the folder from Controller rather than from
                    // arguments, so it has to be stored there before switching.
                    Controller.getInstance().setFolder(folder);
                    switchFragment(Fragments.EDITING);
                }
            });
        }

    }

    private void downloadFolder() {
    }

    private void initList() {
        adapter = new ListsAndFoldersAdapter();
        gridLayoutManager = GridLayoutHelper.getManager(getContext(), adapter);
        linearLayoutManager = new LinearLayoutManager(getActivity());

        adapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
            @Override
            public void exec(ListsAndFoldersItem data) {
                Log.v(TAG, "adapter.onclick item.getItemType()= " + data.getItemType());
                // The item type decides both the cast and the destination. Local folders open
                // another local FolderFragment, and word lists open the WORDLIST screen by id. Any
                // other type, such as a header, does nothing.
                if (data.getItemType() == Consts.ItemType.FOLDER.getT()) {
                    Folder mFolder = (Folder) data;

                    Bundle b = new Bundle();
                    b.putInt("folder_id", mFolder.getId());
                    switchFragment(Fragments.FOLDER, b);
                } else if (data.getItemType() == Consts.ItemType.WORDLIST.getT()) {
                    WordList w = (WordList) data;

                    Bundle b = new Bundle();
                    b.putInt("wordlist_id", w.getId());
                    switchFragment(Fragments.WORDLIST, b);
                }
            }
        });

        // The touch behavior is tied to the local adapter and this RecyclerView. setContent2 later
        // gives it the same item list the adapter shows.
        touchCallback = new AddTouchWordlistMove(adapter, rvListsAndFolders);
    }

    private void setGrid() {
        // Each call applies both the adapter and the layout manager. notifyDataSetChanged then
        // makes the existing items rebind with the new inGrid flag.
        adapter.setInGrid(true);
        rvListsAndFolders.setAdapter(adapter);
        rvListsAndFolders.setLayoutManager(gridLayoutManager);
        adapter.notifyDataSetChanged();
    }

    private void setLinear() {
        adapter.setInGrid(false);
        rvListsAndFolders.setAdapter(adapter);
        rvListsAndFolders.setLayoutManager(linearLayoutManager);
        adapter.notifyDataSetChanged();
    }

    private void getFolderDataO(final int id) {
        // The request runs on an io thread and its results arrive on the main thread, so onNext
        // can touch views. Errors are posted as sticky ErrorDialogEvents, so a subscriber that
        // registers later still receives them, with the HTTP code included when the failure is an
        // HttpException.
        Api.getInstance().getFolderData(id).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Api.DataSubscriber<ListsAndFolders>() {
            @Override
            public void onNext(ListsAndFolders data) {
                lf = data;
                initLibList();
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

    private void initLibList() {
        libAdapter = new LibrarySearchAdapter();
        libAdapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
            @Override
            public void exec(ListsAndFoldersItem data) {
                // Online word lists open by their listId. Online folders open another
                // FolderFragment with "online_search" set, so it fetches from the server too.
                if (data.getItemType() == Consts.ItemType.WORDLIST.getT()) {
                    Bundle b = new Bundle();
                    b.putInt("wordlist_id", ((LibWordlist) (data)).listId);
                    switchFragment(Fragments.WORDLIST, b);

                } else if (data.getItemType() == Consts.ItemType.FOLDER.getT()) {
                    Bundle b = new Bundle();
                    b.putInt("folder_id", ((LibFolder) (data)).id);
                    b.putBoolean("online_search", true);
                    switchFragment(Fragments.FOLDER, b);
                }
            }
        });

        // The online list always gets a fresh linear manager, whatever the grid setting is.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvListsAndFolders.setLayoutManager(layoutManager);
        rvListsAndFolders.setAdapter(libAdapter);

        setLibContent(lf.folders, lf.lists);
    }

    private void setLibContent(List<LibFolder> folders, List<LibWordlist> lists) {
        // folders first
        List<ListsAndFoldersItem> items = new ArrayList<>();
        toolbar.setTitle(folderName);

        // Each group follows its own header. For example, 2 folders and 3 lists give [FOLDER
        // header count 2, f1, f2, WORDLIST header count 3, l1, l2, l3], which is 7 items. A null
        // or empty group adds neither a header nor items.
        if (folders != null && folders.size() > 0) {
            ListsAndFoldersHeader h = new ListsAndFoldersHeader();
            h.headerType = Consts.ItemType.FOLDER.getT();
            h.count = folders.size();
            items.add(h);
            items.addAll(folders);
        }
        if (lists != null && lists.size() != 0) {
            ListsAndFoldersHeader h = new ListsAndFoldersHeader();
            h.headerType = Consts.ItemType.WORDLIST.getT();
            h.count = lists.size();
            items.add(h);
            items.addAll(lists);
        }
        libAdapter.setItems(items);
    }

    private void setContent2() {
        folder = NotMainRealm.getFolderCopy(folderID);

        // If no stored folder matches the id, the screen goes back to the top-level lists instead
        // of showing an empty folder.
        if (folder == null) {
            switchFragment(Fragments.LISTS_AND_FOLDERS, SwitchFragmentEvent.Direction.BACKTO);

        } else {
            toolbar.setTitle(folder.getName());
            final List<ListsAndFoldersItem> items = new ArrayList<>();

            Observable<List<Folder>> folderO = FolderTransaction.getFoldersFromFolders(folder.getId());
            Observable<List<? extends WordList>> wordlistO = WordListTransaction.getWordlistFromFolder(folder.getId()).map(WordListTransaction.SetPositionByNumber.INSTANCE);

            // zip pairs the subfolder result with the word list result, so the item list is built
            // only once both are available.
            Observable.zip(folderO, wordlistO, new Func2<List<Folder>, List<? extends WordList>, Pair<List<Folder>, List<? extends WordList>>>() {
                @Override
                public Pair<List<Folder>, List<? extends WordList>> call(List<Folder> folders, List<? extends WordList> wordlists) {
                    return new Pair<>(folders, wordlists);
                }
            }).subscribe(new LambdaObserver<>(new Function1<Pair<List<Folder>, List<? extends WordList>>, Unit>() {
                @Override
                public Unit invoke(Pair<List<Folder>, List<? extends WordList>> listListPair) {
                    // Check marks are cleared on every item before display, so each one starts
                    // unchecked.
                    for (WordList w : listListPair.getSecond()) w.setUiChecked(false);
                    // Unlike the online layout, local content puts word lists before folders. Each
                    // group sits behind a header whose count is the group's size.
                    if (listListPair.getSecond().size() > 0) { // header & lists
                        ListsAndFoldersHeader h = new ListsAndFoldersHeader();
                        h.headerType = Consts.ItemType.WORDLIST.getT();
                        h.count = listListPair.getSecond().size();
                        items.add(h);
                        items.addAll(listListPair.getSecond());
                    }
                    // header & folders
                    for (Folder f : listListPair.getFirst()) f.setUiChecked(false);
                    if (listListPair.getFirst().size() > 0) {
                        ListsAndFoldersHeader h = new ListsAndFoldersHeader();
                        h.headerType = Consts.ItemType.FOLDER.getT();
                        h.count = listListPair.getFirst().size();
                        items.add(h);
                        items.addAll(listListPair.getFirst());
                    }
                    // The adapter and touchCallback receive the same list object, so the positions
                    // the touch behavior works with match what the adapter shows.
                    adapter.setItems(items);
                    touchCallback.updateList(items);

                    return Unit.INSTANCE;
                }
            }));
        }
    }

}
