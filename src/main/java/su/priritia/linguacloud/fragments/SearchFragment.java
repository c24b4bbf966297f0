/*
 * Provides a two-tab search screen. The library tab filters the user's locally stored word lists
 * and folders by name. The cloud tab queries the server: empty text loads a default result set,
 * and typed text sends a filtered request. Tab changes and text edits both go through the
 * libSearch flag to pick one of those paths, and each path fills its own adapter and RecyclerView
 * with items grouped under count headers. Clicks on results open folder or word list screens, and
 * cloud word lists first pass premium and adult checks. setViews must run before the other setup
 * steps because they use the view fields it fills.
 */
package su.priritia.linguacloud.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.LibrarySearchAdapter;
import su.priritia.linguacloud.adapter.ListsAndFoldersAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.ArgsBuilder;
import su.priritia.linguacloud.helper.GridLayoutHelper;
import su.priritia.linguacloud.helper.SimpleTabSelectedListener;
import su.priritia.linguacloud.helper.SimpleTextWatcher;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.LibFolder;
import su.priritia.linguacloud.model.LibWordlist;
import su.priritia.linguacloud.model.ListsAndFolders;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.SimpleObserver;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.FilterCheckView;

public class SearchFragment extends BaseFragment {
    private static final String TAG = "SearchFragment";
    private Button mic;
    private EditText search;
    private TabLayout tabLayout;
    /**
     * rvLib shows library results from adapter and rvCloud shows cloud results from searchAdapter;
     * onLibSearch and onCloudSearch keep exactly one of them visible.
     */
    private RecyclerView rvLib, rvCloud;

    private ListsAndFoldersAdapter adapter;
    private LibrarySearchAdapter searchAdapter;
    private FilterCheckView filterCheck;

    /**
     * True while the library tab is active; the text watcher reads it to choose local filtering
     * over a server request.
     */
    private boolean libSearch;
    /**
     * Holds the current cloud request. mainSearch and searchLib2 unsubscribe it before starting a
     * new one, so a slower earlier response cannot replace newer results. Library searches do not
     * use it.
     */
    private Subscription searchSubscription;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.SEARCH;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_search, container, false);

        // Order matters: initLists and setListeners read the view fields that setViews fills, and
        // setListeners ends by selecting the cloud tab, which already needs both adapters
        // attached.
        setViews(ret);
        initLists();
        setListeners();

        return ret;
    }

    //--------------------------
    // data
    //--------------------------

    private void initLists() {
        // Adapters are created once per fragment instance, so when the view is recreated the
        // existing items and grid mode carry over to the new RecyclerViews.
        if(adapter == null) {
            adapter = new ListsAndFoldersAdapter();
            adapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
                @Override
                public void exec(ListsAndFoldersItem i) {
                    // Only folders and word lists navigate; any other item type, such as a header,
                    // is ignored.
                    if(i.getItemType() == Consts.ItemType.FOLDER.getT()) {
                        Folder folder = (Folder) i;

                        Bundle args = new Bundle();
                        args.putInt("folder_id", folder.getId());

                        switchFragment(Fragments.FOLDER, args);
                    } else if(i.getItemType() == Consts.ItemType.WORDLIST.getT()) {
                        WordList list = (WordList) i;

                        Bundle args = new Bundle();
                        args.putInt("wordlist_id", list.getId());

                        switchFragment(Fragments.WORDLIST, args);
                    }
                }
            });
        }



        if(searchAdapter == null) {
            searchAdapter = new LibrarySearchAdapter();
            searchAdapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
                @Override
                public void exec(final ListsAndFoldersItem data) {
                    if (data.getItemType() == Consts.ItemType.WORDLIST.getT()) {
                        // checkPremium emits a pair of (premium, access) flags for the list, and
                        // the navigation below runs in the observer once that pair arrives.
                        Utils.checkPremium(getContext(), (LibWordlist) data)
                                .subscribe(new SimpleObserver<>(new Function1<Pair<Boolean, Boolean>, Unit>() {
                                    @Override
                                    public Unit invoke(Pair<Boolean, Boolean> pair) {
                                        boolean premium = pair.getFirst();
                                        boolean access = pair.getSecond();

                                        // The condition reduces to premium && !access. For
                                        // example, premium=true with access=false opens the paid
                                        // screen, while premium=true with access=true, or any
                                        // non-premium list, falls through to the adult check.
                                        if (premium && (!premium || !access)) {
                                            switchFragment(Fragments.PAID_FOLDER, ArgsBuilder.Companion.create().ID(((LibWordlist) data).listId).bundle());
                                        } else {
                                            // Adult lists go to the parent password screen first.
                                            // The inner bundle under OUTTER_BUNDLE carries the
                                            // same arguments the online word list screen would
                                            // get, and the early return skips the direct
                                            // navigation below.
                                            if (Utils.checkAdult((LibWordlist) data)) {
                                                Bundle b1 = new Bundle();
                                                b1.putInt("wordlist_id", ((LibWordlist) data).listId);
                                                b1.putBoolean("online_search", true);

                                                Bundle b = new Bundle();
                                                b.putBundle("OUTTER_BUNDLE", b1);

                                                switchFragment(Fragments.PARENT_PASSWORD, b);
                                                return Unit.INSTANCE;
                                            }

                                            Bundle args = new Bundle();
                                            args.putInt("wordlist_id", ((LibWordlist) data).listId);
                                            args.putBoolean("online_search", true);

                                            switchFragment(Fragments.WORDLIST_ONLINE, args);
                                        }
                                        return Unit.INSTANCE;
                                    }
                                }));
                    } else if(data.getItemType() == Consts.ItemType.FOLDER.getT()) {
                        Bundle args = new Bundle();

                        LibFolder f = (LibFolder) data;

                        // Cloud folders pass both their id and their name to the online folder
                        // screen.
                        args.putInt("folder_id", f.id);
                        args.putString("FOLDER_NAME", f.name);

                        switchFragment(Fragments.FOLDER_ONLINE, args);
                    }
                }
            });
        }


        // rvLib's layout manager follows the adapter's mode; onResume switches it when the grid
        // setting changed.
        rvCloud.setAdapter(searchAdapter);
        rvCloud.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLib.setAdapter(adapter);
        rvLib.setLayoutManager(adapter.isInGrid() ? GridLayoutHelper.getManager(getContext(), adapter) : new LinearLayoutManager(getActivity()));
    }

    private void setListeners() {
        tabLayout.addOnTabSelectedListener(new SimpleTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is the library and any other position is the cloud. Each switch reruns the
                // search with the text already in the field, so the results match the new mode.
                if(tab.getPosition() == 0) {
                    onLibSearch();
                    searchMyContent(search.getText().toString());
                } else {
                    onCloudSearch();
                    // Empty text loads the server's default results; otherwise the query goes out
                    // with the currently checked filters.
                    if(search.getText().toString().length() == 0)
                        mainSearch();
                    else
                        searchLib2(search.getText().toString());
                }
            }
        });

        search.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke triggers either a local filter or a new
                // server request, and the server path cancels the previous request first.
                if(libSearch) {
                    searchMyContent(s.toString());
                } else {
                    if(s.toString().length() == 0)
                        mainSearch();
                    else
                        searchLib2(s.toString());
                }
            }
        });

        // Comes after the tab listener is added so that the selection reaches onTabSelected, which
        // makes cloud search the starting mode and loads its results.
        tabLayout.getTabAt(1).select();

        filterCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters picked on that screen are read through Utils.getCheckedFilters on the
                // next filtered cloud search.
                switchFragment(Fragments.FILTER);
            }
        });

        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only leaves the screen through the activity's back handling.
                getActivity().onBackPressed();
            }
        });
    }

    private void mainSearch() {
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        // Results are delivered on the main thread because onNext updates the adapter.
        searchSubscription = Api.Request.searchMain()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<ListsAndFolders>() {
                    @Override
                    public void onNext(ListsAndFolders receivedList) {
                        setSearchLibData(receivedList.folders, receivedList.lists);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both error branches post a sticky ErrorDialogEvent, which EventBus keeps
                        // for subscribers that register later; HTTP failures also carry the status
                        // code.
                        super.onError(e);

                        if (e instanceof HttpException) {
                            HttpException t = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(t.message(), t.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
        });
    }

    private void searchLib2(String key) {
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        // Sends the key with the checked filters; the response goes to the same setSearchLibData
        // as the default search.
        searchSubscription = Api.Request.searchListAndFoldersByFilters(key, Utils.getCheckedFilters())
                .subscribe(new Api.DataSubscriber<ListsAndFolders>() {
                    @Override
                    public void onNext(ListsAndFolders foldersAndLists) {
                        setSearchLibData(foldersAndLists.folders, foldersAndLists.lists);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);

                        if (t instanceof HttpException) {
                            HttpException e = (HttpException) t;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.message(), e.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(t.getMessage()));
                        }
                    }
                });
    }

    /**
     * Builds the cloud result list with folders before word lists, each group preceded by a header
     * holding its size. A null or empty group adds nothing, so two empty groups give an empty
     * list. For example, 3 folders and 2 lists give [header(3), f1, f2, f3, header(2), l1, l2].
     */
    private void setSearchLibData(List<LibFolder> folders, List<LibWordlist> lists) {
        List<ListsAndFoldersItem> list = new ArrayList<>();
        ListsAndFoldersHeader h;

        if(folders != null && folders.size() > 0) {
            h = new ListsAndFoldersHeader();
            h.headerType = Consts.ItemType.FOLDER.getT();
            h.count = folders.size();

            list.add(h);
            //noinspection unchecked
            list.addAll(folders);
        }

        if(lists != null && lists.size() != 0) {
            h = new ListsAndFoldersHeader();
            h.headerType = Consts.ItemType.WORDLIST.getT();
            h.count = lists.size();

            list.add(h);
            //noinspection unchecked
            list.addAll(lists);
        }

        // The built list is also stored in the Controller before the adapter shows it.
        Controller.getInstance().setSearched(list);
        searchAdapter.setItems(list);
    }

    /**
     * lib searching
     */
    private void searchMyContent(final String key) {
        // Reads all non-deleted lists and the folders returned for folder id 0. No scheduler is
        // applied, so the database reads and the whole chain below run synchronously on the
        // calling thread.
        List<WordList> lists = DBController.getInstance().getAllNonDeletedLists();
        List<Folder> folders = DBController.getInstance().getFoldersFromFolder(0);
        List<ListsAndFoldersItem> search = new ArrayList<>();

        //noinspection unchecked
        search.addAll(lists);
        //noinspection unchecked
        search.addAll(folders);

        // The chain collects the items, re-emits them one by one, keeps those whose name contains
        // the key, and collects the survivors into one list for makeSearchAtDB.
        Observable.from(search)
                .toList()
                .flatMap(new Func1<List<ListsAndFoldersItem>, Observable<ListsAndFoldersItem>>() {
                    @Override
                    public Observable<ListsAndFoldersItem> call(List<ListsAndFoldersItem> items) {
                        return Observable.from(items);
                    }
                })
                .filter(new Func1<ListsAndFoldersItem, Boolean>() {
                    @Override
                    public Boolean call(ListsAndFoldersItem i) {
                        return filterListAndFolders(i, key);
                    }
                })
                .toList()
                .subscribe(new Api.DataSubscriber<List<ListsAndFoldersItem>>() {
                    @Override
                    public void onNext(List<ListsAndFoldersItem> listsAndFoldersItems) {
                        makeSearchAtDB(listsAndFoldersItems);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);

                        if (t instanceof HttpException) {
                            HttpException e = (HttpException) t;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.message(), e.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(t.getMessage()));
                        }
                    }
                });
    }

    /**
     * Groups the filtered items with word lists first and folders second, the reverse of the cloud
     * order, each under a header with its count. For example, 2 lists and 1 folder give
     * [header(2), l1, l2, header(1), f1]. No matches give an empty list.
     */
    private void makeSearchAtDB(List<ListsAndFoldersItem> searched) {
        List<ListsAndFoldersItem> search = new ArrayList<>();
        List<WordList> lists = new ArrayList<>();
        List<Folder> folders = new ArrayList<>();

        for(int i = 0; i < searched.size(); i++) {
            // Items of any other type are dropped.
            if(searched.get(i).getItemType() == Consts.ItemType.WORDLIST.getT())
                lists.add((WordList) searched.get(i));
            else if(searched.get(i).getItemType() == Consts.ItemType.FOLDER.getT())
                folders.add((Folder) searched.get(i));
        }

        // clear the ui selection state
        for (WordList l : lists) {
            // Resets the selection flag so that results never appear pre-checked in the adapter.
            l.setUiChecked(false);
        }

        // lists
        if(lists.size() > 0) {
            ListsAndFoldersHeader listsHeader = new ListsAndFoldersHeader();
            listsHeader.headerType = Consts.ItemType.WORDLIST.getT();

            listsHeader.count = lists.size();
            search.add(listsHeader);
            //noinspection unchecked
            search.addAll(lists);
        }

        // clear the ui selection state
        for (Folder f : folders) {
            f.setUiChecked(false);
        }

        // folders
        if(folders.size() > 0) {
            ListsAndFoldersHeader header = new ListsAndFoldersHeader();
            header.headerType = Consts.ItemType.FOLDER.getT();

            header.count = folders.size();
            search.add(header);
            //noinspection unchecked
            search.addAll(folders);
        }

        adapter.setItems(search);
    }

    /**
     * Case-insensitive substring match on the name, so the key "Cat" matches a list named "my
     * cats". An empty key matches every list and folder, so clearing the text shows all of them;
     * other item types never match.
     */
    private boolean filterListAndFolders(ListsAndFoldersItem i, String key) {
        if(i.getItemType() == Consts.ItemType.WORDLIST.getT())
            return ((WordList) i).getName().toLowerCase().contains(key.toLowerCase());
        else if(i.getItemType() == Consts.ItemType.FOLDER.getT())
            return ((Folder) i).getName().toLowerCase().contains(key.toLowerCase());
        return false;
    }

    //--------------------------
    // view appearance
    //--------------------------

    @Override
    public void onResume() {
        super.onResume();

        // Controller holds the grid setting. setGrid and setLinear act only when the adapter's
        // mode differs, so an unchanged setting keeps the current layout manager.
        if(Controller.getInstance().isListsInGrid())
            setGrid();
        else
            setLinear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setGrid() {
        if(!adapter.isInGrid()) {
            adapter.setInGrid(true);
            rvLib.setLayoutManager(GridLayoutHelper.getManager(getContext(), adapter));
        }
    }

    private void setLinear() {
        if(adapter.isInGrid()) {
            adapter.setInGrid(false);
            rvLib.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    /**
     * Library mode hides the filter button because filters apply only to cloud searches.
     */
    private void onLibSearch() {
        libSearch = true;
        filterCheck.setVisibility(View.GONE);
        rvCloud.setVisibility(View.GONE);
        rvLib.setVisibility(View.VISIBLE);
    }

    private void onCloudSearch() {
        libSearch = false;
        rvLib.setVisibility(View.GONE);
        filterCheck.setVisibility(View.VISIBLE);
        rvCloud.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setViews(View v) {
        mic = (Button) v.findViewById(R.id.btMic);
        search = (EditText) v.findViewById(R.id.etSearch);
        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        rvLib = (RecyclerView) v.findViewById(R.id.recyclerView1);
        rvCloud = (RecyclerView) v.findViewById(R.id.recyclerView2);
        filterCheck = (FilterCheckView) v.findViewById(R.id.filterCheck);

        // Any touch on either list hides the keyboard; returning false still lets the RecyclerView
        // handle the touch for scrolling and clicks.
        rvLib.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(search);
                return false;
            }
        });

        rvCloud.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(search);
                return false;
            }
        });
    }
}
