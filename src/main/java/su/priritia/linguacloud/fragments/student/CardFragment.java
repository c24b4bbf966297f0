/*
 * Shows the word lists belonging to a student group, read from the local database, under a header
 * that counts them. onCreate reads the group ID and name from the fragment arguments, and the name
 * becomes the toolbar title. The lists fill a grid whose cells switch between a header view and a
 * list view by item type. Tapping a list clears its new-list notifications, then a premium check
 * decides whether to open the list's items or a paid library folder.
 */
package su.priritia.linguacloud.fragments.student;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Observable;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.database.transaction.WordListTransaction;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.ArgsBuilder;
import su.priritia.linguacloud.helper.GridLayoutHelper;
import su.priritia.linguacloud.helper.StickerManager;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.network.SimpleObserver;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.ListInGroupStudentView;
import su.priritia.linguacloud.view.ToolbarView;
import su.priritia.linguacloud.view.listsandfolders.ListsAndFoldersHeaderView;

public class CardFragment extends BaseFragment {

    private static final String TAG = CardFragment.class.getSimpleName();
    private ToolbarView toolbar;
    private RecyclerView recyclerView;
    private ItemsAdapter<ListsAndFoldersItem, CustomListItemView> adapter3;
    private ProgressBar progressBar;

    private int groupID;
    private String groupName;
    @Override
    protected Fragments getFragmentType() {
        return Fragments.STUDENT_CARD;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set. A missing key gives 0 for the ID and null for the name.
        groupID = getArguments().getInt("MY_GROUPS_ID");
        groupName = getArguments().getString("GROUP_NAME");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_student_card, container, false);
        setViews(v);
        setToolbar();
        initList3();
        return v;
    }


    private void initList3() {
        adapter3 = new ItemsAdapter<ListsAndFoldersItem, CustomListItemView>() {
            @Override
            protected CustomListItemView<? extends ListsAndFoldersItem> getCustomView(Context c, int viewType) {
                // The header row gets its own view; every other item type gets
                // ListInGroupStudentView.
                if (viewType == Consts.ItemType.HEADER.getT()) {
                    return new ListsAndFoldersHeaderView(c);
                } else {
                    return new ListInGroupStudentView(c);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The view type is the item's own type code, which getCustomView compares against
                // the header code.
                return (items.get(position)).getItemType();
            }
        };
        adapter3.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
            @Override
            public void exec(ListsAndFoldersItem item) {
                // Header taps are ignored. Any other item is cast to WordList, which holds because
                // makeLists adds only the header and WordList entries.
                if(item.getItemType() != Consts.ItemType.HEADER.getT()) {
                    WordList wl = (WordList) item;
                    // Removes the new-list notifications keyed by the list's group and the list it
                    // was copied from, before navigating.
                    StickerManager.deleteNots(StickerManager.getFor(wl.getGroup_id(), wl.getCopy_of(), StickerManager.State.NEW_LIST_ID));
                    checkForPremiumList(wl);
                }
            }
        });

        GridLayoutManager lm = GridLayoutHelper.getManager(getContext(), adapter3);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter3);
        // getLists applies no scheduler, so the database read runs on the thread that subscribes,
        // here the main thread during onCreateView.
        getData();
    }

    /**
     * Utils.checkPremium emits a pair of flags. With the first false, the list opens in LIST_ITEMS
     * with its ID and the group ID. With the first true, the list opens only if the second is
     * true; otherwise STUDENT_PAID_FOLDER opens with the library ID the list was loaded from.
     * Example: (true, false) opens the paid folder, while (true, true) and (false, anything) open
     * the list.
     */
    private void checkForPremiumList(final WordList wordList) {
        Utils.checkPremium(getContext(), wordList)
                .subscribe(new LambdaObserver<>(new Function1<Pair<Boolean, Boolean>, Unit>() {
                    @Override
                    public Unit invoke(Pair<Boolean, Boolean> booleanBooleanPair) {

                        if (!booleanBooleanPair.getFirst()) {
                            Bundle args = new Bundle();
                            args.putInt("wordlist_id", wordList.getId());
                            args.putInt("GROUP_ID", groupID);
                            switchFragment(Fragments.LIST_ITEMS, args);
                        } else {
                            if (!booleanBooleanPair.getFirst() || booleanBooleanPair.getSecond()) {
                                Bundle args = new Bundle();
                                args.putInt("wordlist_id", wordList.getId());
                                args.putInt("GROUP_ID", groupID);
                                switchFragment(Fragments.LIST_ITEMS, args);
                            } else {
                                switchFragment(Fragments.STUDENT_PAID_FOLDER, ArgsBuilder.Companion.create()
                                        .ID(wordList.getLoaded_from_library())
                                        .bundle());
                            }
                        }


                        return Unit.INSTANCE;
                    }
                }));
    }


    /**
     * Puts a header first whose count is the number of lists, then the lists in their given order.
     * Three lists give four items with a header count of 3, and an empty input still yields the
     * header with a count of 0.
     */
    private List<ListsAndFoldersItem> makeLists(List<? extends WordList> lists) {
        List<ListsAndFoldersItem> items = new ArrayList<>();
        ListsAndFoldersHeader header = new ListsAndFoldersHeader();
        header.count = lists.size();
        items.add(header);
        items.addAll(lists);
        return items;
    }


    private rx.Observable<List<? extends WordList>> getLists(final int groupID) {
        // Emits the group's list copies once and completes; the map then applies
        // SetReversedPosition to the emitted list.
        return rx.Observable.create((Observable.OnSubscribe<List<WordList>>) subscriber -> {
            subscriber.onStart();
            List<WordList> wwl = DBController.getInstance().getWordListsForGroupCopy(groupID);
            // The database order is reversed before emitting, so lists read as A, B, C are emitted
            // as C, B, A.
            Collections.reverse(wwl);
            subscriber.onNext(wwl);
            subscriber.onCompleted();
        }).map(WordListTransaction.SetReversedPosition.INSTANCE);
    }

    private void getData() {
        getLists(groupID).subscribe(new SimpleObserver<List<? extends WordList>>(lists -> {
            // Each emission replaces all adapter items with the header followed by the lists.
            adapter3.setItems(makeLists(lists));
            return Unit.INSTANCE;
        }));
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(
                show ? View.VISIBLE : View.GONE
        );
    }

    private void setToolbar() {
        toolbar.setTitle(groupName);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);

    }
}
