/*
 * Shows the contents of the top-level folder in an edit mode, where items can be selected and then
 * deleted, uploaded, moved or copied. On creation the adapter and both layout managers are built
 * once. The folders and word lists are then loaded from the database into the adapter, with a
 * header before each non-empty group. The grid/list toggle only swaps the layout manager on the
 * same adapter until Apply stores the choice in Controller and in the multi-user settings. Every
 * bulk action works on getSelectedItems, which reads the adapter's checked flags; move and copy
 * hand the selection to the moving screen through Controller.
 */
package su.priritia.linguacloud.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.functions.Func2;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ListsAndFoldersAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.database.transaction.FolderTransaction;
import su.priritia.linguacloud.database.transaction.WordListTransaction;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.FolderUploader;
import su.priritia.linguacloud.helper.GridLayoutHelper;
import su.priritia.linguacloud.helper.ListUploader;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.network.SyncApi;
import su.priritia.linguacloud.view.Button;

public class EditingFragment extends BaseFragment {

    private static final String TAG = EditingFragment.class.getSimpleName();

    private Button btApply;
    private Button btState;
    private Button btDelete;
    private Button btUpload;
    private TextView btActions;
    private RecyclerView rvListsAndFolders;
    /**
     * Both layout managers are created once in initList and reused, so toggling never rebuilds
     * them; setGrid and setLinear pick one of them.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private ListsAndFoldersAdapter adapter;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.EDITING;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_editing, container, false);

        // initList must run before onResume, which calls setGrid or setLinear on the adapter and
        // managers created there.
        setViews(rootView);
        setListeners();
        initList();
        setContent();

        return rootView;
    }

    /**
     * Applies the saved layout preference on every resume, so a toggle that was never applied is
     * reverted when the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Controller.getInstance().isListsInGrid())
            setGrid();
        else
            setLinear();
    }

    private void setViews(View rootView) {
        btApply = (Button) rootView.findViewById(R.id.btApply);
        rvListsAndFolders = (RecyclerView) rootView.findViewById(R.id.rvListsAndFolders);
        btState = (Button) rootView.findViewById(R.id.btState);
        btDelete = (Button) rootView.findViewById(R.id.btDelete);
        btUpload = (Button) rootView.findViewById(R.id.btUpload);
        btActions = (TextView) rootView.findViewById(R.id.btActions);
        rvListsAndFolders = (RecyclerView) rootView.findViewById(R.id.rvListsAndFolders);
    }

    private void setListeners() {
        // Switches to the other layout based on the adapter's current mode; the choice stays
        // temporary until Apply.
        btState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.isInGrid())
                    setLinear();
                else
                    setGrid();
            }
        });
        btApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply saves the current mode in Controller and in the user's stored settings,
                // encoded as 0 for grid and 1 for linear, then leaves the screen.
                Controller.getInstance().setListsInGrid(adapter.isInGrid());
                MultiUserHelper.updateMainlayout((adapter.isInGrid() == true ? 0 : 1), getContext());
                getActivity().onBackPressed();
            }
        });
        btActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsDialog();
            }
        });
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        btUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    /**
     * Starts one independent upload per selected item. Each item shows its own toast, and nothing
     * waits for or orders the others.
     */
    private void upload() {
        final List<ListsAndFoldersItem> items = getSelectedItems();

        if (items.size() == 0) {
            toast(getString(R.string.nothing_selected));
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            // Word lists are read from the database and synced. Items of any type other than word
            // list or folder match neither check and are skipped.
            if (items.get(i).getItemType() == Consts.ItemType.WORDLIST.getT()) {
                ListUploader.getListFromDB2v4(((WordList)items.get(i)).getId(), null).subscribe(new Api.DataSubscriber<Map<Integer, SyncResponse>>() {
                    @Override
                    public void onNext(Map<Integer, SyncResponse> data) {
                        // The map holds one SyncResponse per integer key, and the item counts as
                        // done only when no response has status 0. For example, statuses {1, 1}
                        // give the done toast, while {1, 0} gives the error toast.
                        boolean allSuccess = true;
                        for (Map.Entry<Integer, SyncResponse> entry : data.entrySet())
                            if (entry.getValue().status == 0)
                                allSuccess = false;

                        if (allSuccess)
                            toast(R.string.done);
                        else
                            toast(R.string.something_went_wrong);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // HTTP failures forward their message and code to a sticky
                        // ErrorDialogEvent; other failures forward only their message.
                        if (e instanceof HttpException) {
                            HttpException he = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(he.message(), he.code()));
                        } else
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                });
            }

            if (items.get(i).getItemType() == Consts.ItemType.FOLDER.getT()) {
                // Each folder gets a fresh timestamp and reports success through the Boolean
                // passed to the callback.
                String timeStampString = Utils.getTimeStampString();
                FolderUploader.uploadFolder(((Folder)items.get(i)), timeStampString, new ICommand<Boolean>() {
                    @Override
                    public void exec(Boolean arg) {
                        if (arg)
                            toast(R.string.done);
                        else
                            toast(R.string.something_went_wrong);
                    }
                });
            }
        }
    }

    /**
     * The adapter is put in edit mode before it receives any items, and GridLayoutHelper builds
     * the grid manager with that adapter.
     */
    private void initList() {
        adapter = new ListsAndFoldersAdapter();
        adapter.setEditMode(true);
        gridLayoutManager = GridLayoutHelper.getManager(getContext(), adapter);
        linearLayoutManager = new LinearLayoutManager(getActivity());
    }

    /**
     * Reattaching the adapter together with the chosen layout manager and then notifying it makes
     * every row rebind in the mode set just before.
     */
    private void setGrid() {
        btState.setIcon(R.drawable.ic_state_linear);
        adapter.setInGrid(true);
        rvListsAndFolders.setAdapter(adapter);
        rvListsAndFolders.setLayoutManager(gridLayoutManager);
        adapter.notifyDataSetChanged();
    }

    private void setLinear() {
        btState.setIcon(R.drawable.ic_state_grid);
        adapter.setInGrid(false);
        rvListsAndFolders.setAdapter(adapter);
        rvListsAndFolders.setLayoutManager(linearLayoutManager);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads the top-level content from a Folder constructed with true. delete calls this again
     * after each removal, so the list drops removed items.
     */
    private void setContent() {
        setFolder2(new Folder(true));
    }


    /**
     * Zips the child folders and the number-ordered word lists of the given folder into one pair,
     * so the adapter is filled only after both queries have emitted.
     */
    private void setFolder2(Folder parentFolder) {
        final List<ListsAndFoldersItem> data = new ArrayList<>();

        //noinspection Convert2Lambda
        Observable.zip(
                FolderTransaction.getFoldersFromFolders(parentFolder.getId()),           // folders
                WordListTransaction.getWordlistFromFolder(parentFolder.getId()).map(WordListTransaction.SetPositionByNumber.INSTANCE),   // word lists
                new Func2<List<Folder>, List<? extends WordList>, Pair<List<Folder>, List<? extends WordList>>>() {
                    @Override
                    public Pair<List<Folder>, List<? extends WordList>> call(List<Folder> folders, List<? extends WordList> words) {
                        return new Pair<>(folders, words);
                    }
                }
        ).subscribe(new LambdaObserver<>(new Function1<Pair<List<Folder>, List<? extends WordList>>, Unit>() {
            @Override
            public Unit invoke(Pair<List<Folder>, List<? extends WordList>> listListPair) {
                // Selection flags are cleared on freshly loaded items, so a reload starts with
                // nothing checked. Word lists come first, and each group sits behind a header
                // holding its type and size. For example, 3 lists and 2 folders give 7 rows: a
                // header, 3 lists, a header and 2 folders. An empty group adds neither a header
                // nor rows.
                for (WordList item : listListPair.getSecond())
                    item.setUiChecked(false);
                if (listListPair.getSecond().size() > 0) {
                    ListsAndFoldersHeader head = new ListsAndFoldersHeader();
                    head.headerType = Consts.ItemType.WORDLIST.getT();
                    head.count = listListPair.getSecond().size();
                    data.add(head);
                    data.addAll(listListPair.getSecond());
                }

                for (Folder item : listListPair.getFirst())
                    item.setUiChecked(false);
                if (listListPair.getFirst().size() > 0) {
                    ListsAndFoldersHeader head = new ListsAndFoldersHeader();
                    head.headerType = Consts.ItemType.FOLDER.getT();
                    head.count = listListPair.getFirst().size();
                    data.add(head);
                    data.addAll(listListPair.getFirst());
                }
                // data is a new local list on each call, so the adapter receives a whole new list
                // rather than items appended to the old one.
                adapter.setItems(data);
                return Unit.INSTANCE;
            }
        }));

    }

    /**
     * Each selected item is first removed locally and the view reloaded. Then a removal request
     * with its own timestamp is sent through an OfflineSubscriber whose onNext ignores the
     * response.
     */
    private void delete() {
        List<ListsAndFoldersItem> items = getSelectedItems();
        if (items.size() == 0) {
            toast(getString(R.string.nothing_selected));
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemType() == Consts.ItemType.WORDLIST.getT()) {
                WordList list = (WordList) items.get(i);

                // Word lists are flagged with setListDeleted, whereas folders further down go
                // through deleteFolder.
                DBController.getInstance().setListDeleted(list.getId());
                // The content is reloaded after every single deletion, so n selected items trigger
                // n reloads.
                setContent();

                String timeStampString = Utils.getTimeStampString();
                SyncApi.Request.removeList(list.getId(), timeStampString).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                    @Override
                    public void onNext(SyncResponse data) {
                    }
                });
            }

            if (items.get(i).getItemType() == Consts.ItemType.FOLDER.getT()) {
                Folder folder = (Folder) items.get(i);
                String timeStampString = Utils.getTimeStampString();

                DBController.getInstance().deleteFolder(folder.getId());
                setContent();

                SyncApi.Request.removeFolder(folder.getId(), timeStampString).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                    @Override
                    public void onNext(SyncResponse data) {
                    }
                });
            }
        }
    }

    /**
     * Offers Move and Copy in a single-choice dialog with nothing preselected (-1). Index 0 runs
     * move, index 1 runs copy, and the dialog is dismissed right after either choice.
     */
    private void actionsDialog() {
        final String items[] = {
                getResources().getString(R.string.move),
                getResources().getString(R.string.copy)
        };

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) move();
                else if (which == 1) copy();

                dialog.dismiss();
            }
        };

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setSingleChoiceItems(items, -1, listener);
        ad.create().show();
    }

    private void move() {
        // move and copy differ only in the action code they pass on, 2020 or 2021, which reaches
        // the moving screen as the moving_action argument.
        toMoving(2020);
    }

    private void copy() {
        toMoving(2021);
    }

    private void toMoving(int action) {
        // The selection is stored in Controller before switching, because the Bundle carries only
        // the folder id 0 and the action code.
        Controller.getInstance().setMovingItems(getSelectedItems());

        Bundle args = new Bundle();

        args.putInt("folder_id", 0);
        args.putInt("moving_action", action);

        switchFragment(Fragments.MOVING, args);
    }

    /**
     * Builds a new list of the checked items in adapter order. When nothing is checked it returns
     * an empty list rather than null, which upload and delete check first.
     */
    private List<ListsAndFoldersItem> getSelectedItems() {
        List<ListsAndFoldersItem> newItems = new ArrayList<>();

        for (ListsAndFoldersItem item : adapter.getList()) {
            if (item.isChecked())
                newItems.add(item);
        }
        return newItems;
    }
}
