/*
 * Shows a server-side library folder as a read-only list of its subfolders and word lists. Clicks
 * on word lists route through the premium and adult checks. onCreateView finds the views and wires
 * the back and "back to my lists" actions. It then checks whether the folder is premium, which
 * decides whether a download action is attached, and starts the folder request. When the response
 * arrives, initLibList attaches a LibrarySearchAdapter and setLibContent fills it with headed
 * groups. The request subscription is kept in a field so onDestroyView can cancel it.
 */
package su.priritia.linguacloud.fragments;

import android.content.DialogInterface;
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

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.LibrarySearchAdapter;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.ArgsBuilder;
import su.priritia.linguacloud.helper.FolderFromSearch3;
import su.priritia.linguacloud.helper.PremiumListsChecker;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.WordlistDownloader;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.utils.ExtensionsKt;
import su.priritia.linguacloud.model.LibFolder;
import su.priritia.linguacloud.model.LibWordlist;
import su.priritia.linguacloud.model.ListsAndFolders;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.view.ToolbarView;

public class FolderOnlineFragment extends BaseFragment {

    private int folderID;
    /**
     * Used as the toolbar title, sent to the paid-folder screen and passed to the downloader.
     * Subfolders opened from here receive their own name under the same key.
     */
    private String folderName;
    private RecyclerView recyclerView;
    private TextView backToLists;

    private LibrarySearchAdapter libAdapter;
    private ToolbarView toolbar;
    private ListsAndFolders lf;
    /**
     * Held so the pending folder request can be cancelled together with the view.
     */
    private Subscription folderSubscription;

    private static final String TAG = "FolderOnlineFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderID = getArguments().getInt("folder_id");
        folderName = getArguments().getString("FOLDER_NAME");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.FOLDER_ONLINE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_folder_online, container, false);

        // setViews must run first, because every later step reads the toolbar, the list or the
        // back link. checkFolderPremium runs before the request so the download action is settled
        // independently of the folder data.
        setViews(v);
        setToolbar();
        checkFolderPremium(folderID);
        setListeners();

        getFolderDataO(folderID);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops onNext from calling initLibList after the RecyclerView and the
        // toolbar are gone.
        if (folderSubscription != null) {
            folderSubscription.unsubscribe();
            folderSubscription = null;
        }
        super.onDestroyView();
    }

    private void setListeners() {
        backToLists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps straight to the top-level lists rather than stepping back through each
                // nested online folder.
                switchFragment(Fragments.LISTS_AND_FOLDERS);
            }
        });
    }

    private void getFolderDataO(final int id) {
        // Same threading as elsewhere: the request runs on io and the results arrive on the main
        // thread. Failures become sticky ErrorDialogEvents, which carry the HTTP code when the
        // error is an HttpException.
        folderSubscription = Api.getInstance().getFolderData(id).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Api.DataSubscriber<ListsAndFolders>() {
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
            public void exec(final ListsAndFoldersItem data) {
                if (data.getItemType() == Consts.ItemType.WORDLIST.getT()) {

                    Utils.checkPremium(getContext(), ((LibWordlist) data)).subscribe(new LambdaObserver<>(new Function1<Pair<Boolean, Boolean>, Unit>() {
                        @Override
                        public Unit invoke(Pair<Boolean, Boolean> booleanBooleanPair) {
                            // The condition is equivalent to !first || second. So only the pair
                            // (true, false) goes to the paid screen, while (false, either) and
                            // (true, true) continue to the adult check.
                            if (!booleanBooleanPair.getFirst() || (booleanBooleanPair.getFirst() && booleanBooleanPair.getSecond())) { // not a locked premium list
                                // Adult lists pass through the parent password screen first. The
                                // word list bundle is nested under "OUTTER_BUNDLE" rather than
                                // passed directly.
                                if (Utils.checkAdult(((LibWordlist) data))) {

                                    Bundle b = new Bundle();
                                    b.putInt("wordlist_id", ((LibWordlist) (data)).listId);
                                    Bundle bb = new Bundle();
                                    bb.putBundle("OUTTER_BUNDLE", b);
                                    switchFragment(Fragments.PARENT_PASSWORD, bb);
                                } else {
                                    Bundle b = new Bundle();
                                    b.putInt("wordlist_id", ((LibWordlist) (data)).listId);
                                    switchFragment(Fragments.WORDLIST_ONLINE, b);
                                }
                            } else {
                                // The paid screen receives the word list id, with the current
                                // folder's name as its text.
                                switchFragment(Fragments.PAID_FOLDER, ArgsBuilder.Companion.create().ID(((LibWordlist) (data)).listId).text(folderName).bundle());
                            }
                            return Unit.INSTANCE;
                        }
                    }));

                } else if (data.getItemType() == Consts.ItemType.FOLDER.getT()) {
                    Bundle b = new Bundle();
                    b.putInt("folder_id", ((LibFolder) (data)).id);
                    // The name travels with the id because the next FolderOnlineFragment reads
                    // FOLDER_NAME for its title.
                    b.putString("FOLDER_NAME", data.getName());
                    switchFragment(Fragments.FOLDER_ONLINE, b);
                }
            }
        });

        // The list is attached only once data exists, so the RecyclerView has no adapter until the
        // response arrives.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(libAdapter);

        setLibContent(lf.folders, lf.lists);
    }

    private void setLibContent(List<LibFolder> folders, List<LibWordlist> lists) {
        // folders first
        List<ListsAndFoldersItem> items = new ArrayList<>();
        toolbar.setTitle(folderName);

        // Folders come first here, each group behind its own header. For example, 1 folder and 4
        // lists give [FOLDER header count 1, f1, WORDLIST header count 4, l1..l4]. A null or empty
        // group is skipped entirely.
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

    private void setToolbar() {
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View v) {
        toolbar = v.findViewById(R.id.toolbar);
        recyclerView = v.findViewById(R.id.recyclerView);
        backToLists = v.findViewById(R.id.tvBackToMyLists);
    }

    private void checkFolderPremium(int folderId) {
        // The download action is hidden first. The download listener is attached only when the
        // check reports false, so a premium folder never gets one.
        toolbar.hideDownloadButton();
        // Only the result is moved to the main thread; the thread the check itself runs on is up
        // to PremiumListsChecker.
        new PremiumListsChecker().isFolderPremium(folderId).observeOn(AndroidSchedulers.mainThread()).subscribe(new LambdaObserver<>(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                if (!aBoolean) {
                    // if not premium add download button to top toolbar
                    toolbar.setDownloadListener(new ToolbarView.ToolbarListener() {
                        @Override
                        public void onClick() {
                            downloadFolder();
                        }
                    });

                }
                return Unit.INSTANCE;
            }
        }));
    }

    private void downloadFolder() {
        // The dialog is only a notice: its OK button just dismisses it, and the download starts
        // right away whatever the user does.
        customSimpleDialog(getString(R.string.folder_download), getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, null, null, null, null);
        // FolderFromSearch3 runs on a plain background thread. Nothing in this fragment stops it
        // when the view is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FolderFromSearch3 folderFromSearch = new FolderFromSearch3(null);
                folderFromSearch.go(folderID, folderName);
            }
        }).start();
    }

    private void logDebug(String msg) {
        Log.w(ExtensionsKt.tag(this), msg);
    }

    private void debugMultiload() {
        List<Integer> ids = new ArrayList<>();
        logDebug("debug start");
        List<LibWordlist> items = null;
        if (lf != null) items = lf.lists;

        logDebug((items != null) + "");

        if (items != null) {

            for (int i = 0; i < items.size(); i++) {
                if (i == 2) break;
                ids.add(items.get(i).listId);
            }
        }

        logDebug(ids.size() + " size");

        WordlistDownloader w = new WordlistDownloader(ids);
        w.setDoneListener(new Function1<List<Integer>, Unit>() {
            @Override
            public Unit invoke(List<Integer> integers) {
                Log.w(ExtensionsKt.tag(FolderOnlineFragment.this), " all done:" + integers.toString());
                return Unit.INSTANCE;
            }
        });
        w.run();
    }


}
