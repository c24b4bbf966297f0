/*
 * Shows the top-level word lists and folders in one RecyclerView, with a header row before each
 * group, and redraws that list when the view is built, after a runtime update, and after a sync
 * that differs enough from the previous one. setFolder2 zips the folder and word-list queries,
 * then flattens them into one item list: the word-list header and lists, an optional like-app
 * prompt, then the folder header and folders. The adapter is created once and kept, while the
 * RecyclerView, layout manager and touch callback are rebuilt with each view. Grid or linear mode
 * is reapplied on every resume from the Controller flag. EventBus delivery runs only between
 * onResume and onPause.
 */
package su.priritia.linguacloud.fragments;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func2;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ListsAndFoldersAdapter;
import su.priritia.linguacloud.behaviors.uibehavior.AddTouchWordlistMove;
import su.priritia.linguacloud.behaviors.uibehavior.RecyclerViewTouchCallbackBehavior;
import su.priritia.linguacloud.command.AddListOrFolder;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.database.transaction.FolderTransaction;
import su.priritia.linguacloud.database.transaction.WordListTransaction;
import su.priritia.linguacloud.event.OnSyncEndEvent;
import su.priritia.linguacloud.event.RuntimeUpdateEndEvent;
import su.priritia.linguacloud.event.SimpleDialogEvent;
import su.priritia.linguacloud.helper.GridLayoutHelper;
import su.priritia.linguacloud.helper.LikeAppHelper;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.LikeAppInList;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.view.Button;

public class ListsAndFoldersFragment extends BaseFragment {

    private static final String TAG = "ListsAndFoldersFragment";
    /**
     * Milliseconds, used both as the delay before the first hint and as each fade's length, so the
     * full hint fade-in takes 250 + 250 + 250 = 750 ms.
     */
    private static final long HINT_IN_OUT = 250;

    private AppBarLayout appBarLayout;
    private Button btSearch;
    private Button btAdd;
    private Button btEdit;
    private Button btClearSearch;
    private RecyclerView rvListsAndFolders;

    private ImageView hintCreate;
    private ImageView hintDownload;

    private View toolbar;
    private LinearLayout llEmptyHint;
    private TextView watchGuide;
    private EditText etSearch;
    private View vgSearch;
    private TextView tvTitle;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private Folder folder;
    private ListsAndFoldersAdapter adapter;
    private RecyclerViewTouchCallbackBehavior touchCallback;
    /**
     * The previous sync-end event, compared with each new one in onEvent to decide whether a
     * reload is needed; null until the first event arrives.
     */
    private OnSyncEndEvent lastSyncEndEvent;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.LISTS_AND_FOLDERS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lists_and_folders, container, false);
        // Views must be bound before the listeners and lists use them, and initLists must run
        // before setContent2, because setFolder2 writes into the adapter and touchCallback.
        setViews(view);
        setListeners();
        initLists();
        checkHints();
        setContent2();
        return view;
    }

    private void checkHints() {
        // The first-start flag is saved at once, so the hints appear only on the first launch; the
        // create hint is made visible only when the download hint's fade-in ends.
        if (Preferences.isFirstStart(getContext())) {
            Preferences.saveFirstLogin(getContext());
            hintDownload.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).delay(HINT_IN_OUT).duration(HINT_IN_OUT).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    hintCreate.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).duration(HINT_IN_OUT).playOn(hintCreate);
                }
            }).playOn(hintDownload);
        }
    }

    private boolean isHintVisible() {
        return (hintDownload.getVisibility() == View.VISIBLE) || (hintCreate.getVisibility() == View.VISIBLE);
    }

    private void hideHints() {
        // Fades the download hint out first and the create hint second, setting each to GONE only
        // when its own fade ends, so isHintVisible stays true until both finish.
        YoYo.with(Techniques.FadeOut).duration(HINT_IN_OUT).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                hintDownload.setVisibility(View.GONE);
                YoYo.with(Techniques.FadeOut).duration(HINT_IN_OUT).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        hintCreate.setVisibility(View.GONE);
                    }
                }).playOn(hintCreate);
            }
        }).playOn(hintDownload);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so events posted while the fragment is
        // paused are not delivered to it.
        EventBus.getDefault().register(this);
        // The layout mode is read again on every resume, so a grid or list choice made on another
        // screen takes effect when the user comes back.
        if(Controller.getInstance().isListsInGrid()) {
            setGrid();
        }
        else {
            setLinear();
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnSyncEndEvent event) {
        // The first sync event always triggers a reload.
        if(lastSyncEndEvent == null) {
            lastSyncEndEvent = event;
            setContent2();
        }
        else {
            // Reloads when the sync key changes or the list key grew by at least 32; for example,
            // a previous key "100" and a new key "131" give 31 and no reload, while "132" reloads.
            // The keys go through Long.parseLong, so non-numeric keys throw NumberFormatException.
            if( ( !lastSyncEndEvent.getSyncKey().equals(event.getSyncKey()) )
                    ||
                    ( Long.parseLong(event.getListKey()) - Long.parseLong(lastSyncEndEvent.getListKey()) >= 32L ) ) {
                setContent2();
            }
            // Stored whether or not a reload happened, so each event is compared with the one just
            // before it and not with the last one that reloaded.
            lastSyncEndEvent = event;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RuntimeUpdateEndEvent event) {
        setContent2();
    }

    private void setViews(View root) {
        appBarLayout = (AppBarLayout) root.findViewById(R.id.appBarLayout);
        btSearch = (Button)root.findViewById(R.id.btSearch);
        btAdd = (Button)root.findViewById(R.id.btAdd);
        btEdit = (Button)root.findViewById(R.id.btEdit);
        rvListsAndFolders = (RecyclerView)root.findViewById(R.id.rvListsAndFolders);
        toolbar = root.findViewById(R.id.toolbar);
        btClearSearch = (Button) root.findViewById(R.id.btClearSearch);
        etSearch = (EditText) root.findViewById(R.id.etSearch);
        vgSearch = root.findViewById(R.id.vgSearch);
        tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        hintCreate = (ImageView) root.findViewById(R.id.hintCreate);
        hintDownload = (ImageView) root.findViewById(R.id.hintDownload);
        llEmptyHint = (LinearLayout) root.findViewById(R.id.llEmptyHint);
        watchGuide = (TextView) root.findViewById(R.id.tvWatchGuide);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button checks connectivity; with no connection it posts a sticky
                // dialog event instead of opening search, while the vgSearch click below opens
                // search directly.
                if(Utils.isOnline(getContext())) {
                    switchFragment(Fragments.SEARCH);
                }
                else {
                    EventBus.getDefault().postSticky(new SimpleDialogEvent(getString(R.string.no_internet_connection)));
                }
            }
        });
        vgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment(Fragments.SEARCH);
            }
        });
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AddListOrFolder(getActivity(), 0);
            }
        });
        btEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the root folder built in setContent2 to the editing screen through the
                // Controller singleton.
                Controller.getInstance().setFolder(folder);
                switchFragment(Fragments.EDITING);
            }
        });
        btClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
            }
        });
        rvListsAndFolders.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false so the touch still reaches the RecyclerView for scrolling and item
                // clicks after the hints start fading.
                if(isHintVisible()) {
                    hideHints();
                }
                return false;
            }
        });
        watchGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment(Fragments.VIDEO_GUIDE);
            }
        });
    }

    private void initLists() {
        // The adapter and its click listener are built only once per fragment instance, so items
        // and the grid flag survive view recreation.
        if(adapter == null) {
            adapter = new ListsAndFoldersAdapter();
            gridLayoutManager = GridLayoutHelper.getManager(getContext(), adapter);
            linearLayoutManager = new LinearLayoutManager(getActivity());
            adapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
                @Override
                public void exec(ListsAndFoldersItem item) {
                    // A folder opens with its id and a word list opens with its id plus SYNC true;
                    // header and like-app rows match neither type and do nothing.
                    if (item.getItemType() == Consts.ItemType.FOLDER.getT()) {
                        Folder folderElement = (Folder) item;
                        Bundle bundle = new Bundle();
                        bundle.putInt("folder_id", folderElement.getId());
                        switchFragment(Fragments.FOLDER, bundle);
                    } else if (item.getItemType() == Consts.ItemType.WORDLIST.getT()) {
                        WordList wordList = (WordList) item;
                        Bundle bundle = new Bundle();
                        bundle.putInt("wordlist_id", wordList.getId());
                        bundle.putBoolean("SYNC", true);
                        switchFragment(Fragments.WORDLIST, bundle);
                    }
                }
            });
        }
        rvListsAndFolders.setAdapter(adapter);
        // A fresh layout manager matching the adapter's current grid flag is attached to each new
        // RecyclerView.
        if(adapter.isInGrid()) {
            rvListsAndFolders.setLayoutManager(GridLayoutHelper.getManager(getContext(), adapter));
        }
        else {
            rvListsAndFolders.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        // Rebuilt for each view so the move handling is bound to the current RecyclerView.
        touchCallback = new AddTouchWordlistMove(adapter, rvListsAndFolders);
    }

    private void setGrid() {
        // Swaps the layout manager only when the mode actually changes, so a resume in the same
        // mode keeps the current layout.
        if(!adapter.isInGrid()) {
            adapter.setInGrid(true);
            rvListsAndFolders.setLayoutManager(GridLayoutHelper.getManager(getContext(), adapter));
        }
    }

    private void setLinear() {
        if(adapter.isInGrid()) {
            adapter.setInGrid(false);
            rvListsAndFolders.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    private void setContent2() {
        // A new root Folder is made on every reload and kept in the field that the edit button
        // hands to the Controller.
        folder = new Folder(true);
        setFolder2(folder);
    }

    private void setFolder2(Folder folder) {
        // A fresh list for each load, filled inside the observer once both queries have emitted.
        final List<ListsAndFoldersItem> items = new ArrayList<>();
        // zip pairs the folder result with the word-list result, and the word lists first pass
        // through SetPositionByNumber.
        Observable.zip(FolderTransaction.getFoldersFromFolders(folder.getId()),
                WordListTransaction.getWordlistFromFolder(folder.getId()).map(WordListTransaction.SetPositionByNumber.INSTANCE), new Func2<List<Folder>, List<? extends WordList>, Pair<List<Folder>, List<? extends WordList>>>() {
                    @Override
                    public Pair<List<Folder>, List<? extends WordList>> call(List<Folder> folders, List<? extends WordList> wordLists) {
                        return new Pair<List<Folder>, List<? extends WordList>>(folders, wordLists);
                    }
                })
                .subscribe(new LambdaObserver<>(new Function1<Pair<List<Folder>, List<? extends WordList>>, Unit>() {
                    @Override
                    public Unit invoke(Pair<List<Folder>, List<? extends WordList>> listListPair) {
                        // Clears any leftover UI check mark so reloaded rows start unchecked.
                        for (WordList wordList : listListPair.getSecond()) {
                            wordList.setUiChecked(false);
                        }
                        if (listListPair.getSecond().size() > 0) {
                            ListsAndFoldersHeader listsAndFoldersHeader = new ListsAndFoldersHeader();
                            listsAndFoldersHeader.headerType = Consts.ItemType.WORDLIST.getT();
                            listsAndFoldersHeader.count = listListPair.getSecond().size();
                            items.add(listsAndFoldersHeader);
                            items.addAll(listListPair.getSecond());
                        }

                        // At this point only the word-list header and lists are in items, so the
                        // prompt needs at least three word lists; with a header and 3 lists (4
                        // items) it goes at index 3, between the second and third list.
                        if (items.size() > 3 && Controller.getInstance().isShowLikeApp()) {
                            items.add(3, new LikeAppInList() {
                                @Override
                                public void clickYes() {
                                    // Both answers remove position 3, which works only while the
                                    // prompt still sits at that adapter position.
                                    adapter.removeAt(3);
                                    Controller.getInstance().setShowLikeApp(false);
                                    LikeAppHelper.like(getContext());

                                }

                                @Override
                                public void clickNo() {
                                    adapter.removeAt(3);
                                    LikeAppHelper.dontLike();
                                    Controller.getInstance().setShowLikeApp(false);
                                    switchFragment(Fragments.FEEDBACK);
                                }
                            });
                        }

                        for (Folder folderElement : listListPair.getFirst()) {
                            folderElement.setUiChecked(false);
                        }
                        if (listListPair.getFirst().size() > 0) {
                            ListsAndFoldersHeader listsAndFoldersHeader = new ListsAndFoldersHeader();
                            listsAndFoldersHeader.headerType = Consts.ItemType.FOLDER.getT();
                            listsAndFoldersHeader.count = listListPair.getFirst().size();
                            items.add(listsAndFoldersHeader);
                            items.addAll(listListPair.getFirst());
                        }

                        // A non-empty list goes to both the adapter and the touch callback so move
                        // handling sees the same positions; an empty result clears the adapter and
                        // shows llEmptyHint.
                        if (items.size() > 0) {
                            adapter.setItems(items);
                            touchCallback.updateList(items);
                            llEmptyHint.setVisibility(View.GONE);
                        } else {
                            adapter.setItems(new ArrayList<ListsAndFoldersItem>());
                            llEmptyHint.setVisibility(View.VISIBLE);
                        }
                        return Unit.INSTANCE;
                    }
                }));
    }
}
