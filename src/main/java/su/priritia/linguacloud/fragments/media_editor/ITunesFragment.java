/*
 * Runs a media search by text and media type and lets the user pick one result as the main link
 * held by the shared MediaLinkHelper2 from Controller. onCreate reads the list type and name from
 * the arguments. onCreateView wires the views, picks the starting tab, installs the search watcher
 * and builds the list, which fires the first request. Each edit or tab change calls getData, which
 * drops any response that is no longer the newest. Picking or clearing a result updates the
 * helper, saves the word list with a timestamp, and rebuilds the list through makeList so the main
 * link stays at the top.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.MediaLinkHelper2;
import su.priritia.linguacloud.helper.SimpleTabSelectedListener;
import su.priritia.linguacloud.helper.SimpleTextWatcher;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.utils.UtilsTransform;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.SearchResult;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ITunesSearchView;
import su.priritia.linguacloud.view.SearchView;
import su.priritia.linguacloud.view.ToolbarView;

public class ITunesFragment extends BaseFragment {
    private static final String TAG = "ITunesFragment";

    private ToolbarView toolbar;
    private SearchView searchView;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    /**
     * Rows shown in the list; at most one row at index 0 is the stored main link, and its
     * SearchResult has main set.
     */
    private ItemsAdapter<CheckableItem<SearchResult>, ITunesSearchView> adapter;

    private String type;
    private String name;
    private Consts.WordListType wltype;
    /**
     * Counts getData calls; each request keeps its own number and its result is applied only while
     * that number is still the latest.
     */
    private int requestId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either value may be missing; initTabs turns a null type into FILM.
        type = getArguments().getString("LIST_TYPE");
        name = getArguments().getString("LIST_NAME");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.I_TUNES;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_itunes, container, false);
        setViews(view);
        // initTabs must run before initList, because the first getData sends wltype.
        setToolbar();
        initTabs();
        setSearch();
        initList();
        return view;
    }

    private void setSearch() {
        // The text is set before the watcher is attached, so it does not start a search; initList
        // requests the same name itself.
        searchView.setText(name);
        searchView.setTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts its own request, and only the latest one's result replaces the
                // whole list.
                getData(s.toString());
            }
        });
    }

    private void initTabs() {
        if (type == null)
            type = Consts.WordListType.FILM.getT();
        // The tab is selected before the listener is added, so this starting selection neither
        // calls setType nor starts a search.
        if (type.equals(Consts.WordListType.FILM.getT())) {
            wltype = Consts.WordListType.FILM;
            tabLayout.getTabAt(0).select();
        } else if (type.equals(Consts.WordListType.SERIES.getT())) {
            wltype = Consts.WordListType.SERIES;
            tabLayout.getTabAt(1).select();
        } else if (type.equals(Consts.WordListType.SONG.getT())) {
            wltype = Consts.WordListType.SONG;
            tabLayout.getTabAt(2).select();
        } else if (type.equals(Consts.WordListType.BOOK.getT())) {
            wltype = Consts.WordListType.BOOK;
            tabLayout.getTabAt(3).select();
        } else {
            wltype = Consts.WordListType.FILM;
        }
        tabLayout.addOnTabSelectedListener(new SimpleTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        wltype = Consts.WordListType.FILM;
                        break;
                    case 1:
                        wltype = Consts.WordListType.SERIES;
                        break;
                    case 2:
                        wltype = Consts.WordListType.SONG;
                        break;
                    case 3:
                        wltype = Consts.WordListType.BOOK;
                        break;
                }
                // The new type goes to the helper at once, and the current text is searched again
                // under it.
                Controller.getInstance().getMeHelper().setType(wltype.getT());
                getData(searchView.getText());
            }
        });
    }

    private void initList() {
        adapter = new ItemsAdapter<CheckableItem<SearchResult>, ITunesSearchView>() {
            @Override
            protected ITunesSearchView getCustomView(Context context, int type) {
                return new ITunesSearchView(context);
            }
        };
        adapter.setItemClickListener(new ICommand<CheckableItem<SearchResult>>() {
            @Override
            public void exec(CheckableItem<SearchResult> item) {
                // A plain row is chosen unless it is already checked; tapping the main row clears
                // the choice.
                if (!item.getItem().main) {
                    if (!checkIfMainDuplicate(item)) {
                        // Main rows keep their state, all other rows are cleared, and this row is
                        // toggled from unchecked to checked.
                        setAllUncheckedExceptMain();
                        item.setChecked(!item.isChecked());
                        adapter.notifyDataSetChanged();
                        onItem(item.getItem());
                    }
                } else {
                    // Main rows go from the list and from the helper's type and main link, and the
                    // cleared state is saved.
                    removeMainItemsFromData();
                    setAllUnchecked();
                    adapter.notifyDataSetChanged();
                    removeMainItem();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        getData(name);
    }

    private void setAllUncheckedExceptMain() {
        List<CheckableItem<SearchResult>> data = adapter.getList();
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).getItem().main)
                data.get(i).setChecked(false);
        }
    }

    private void setAllUnchecked() {
        List<CheckableItem<SearchResult>> data = adapter.getList();
        for (int i = 0; i < data.size(); i++) {

            data.get(i).setChecked(false);
        }
    }

    /**
     * A checked plain row is the current choice, so tapping it again clears the main link the same
     * way as tapping the main row and returns true; otherwise it returns false and nothing
     * changes.
     */
    private boolean checkIfMainDuplicate(CheckableItem<SearchResult> item) {
        if (item.isChecked()) {
            removeMainItemsFromData();
            setAllUnchecked();
            adapter.notifyDataSetChanged();
            removeMainItem();
            return true;
        } else return false;
    }

    private void onItem(SearchResult result) {
        MediaLinkHelper2 meHelper = Controller.getInstance().getMeHelper();
        meHelper.setType(wltype.getT());
        Query query = new Query();
        // The stored query is the search box text at the moment of the pick, not the text of the
        // chosen result.
        query.setQuery(searchView.getText());
        meHelper.setMainLink3(result, query, getContext());
        // The helper is updated and saved before the list is rebuilt, so makeList reads the new
        // main link.
        meHelper.saveWordList2(Utils.getTimeStampString());
        // makeList drops the old main row from the adapter's own list and puts a row for the new
        // main link first.
        adapter.setItems(makeList(adapter.getList()));
    }

    private void removeMainItem() {
        MediaLinkHelper2 meHelper = Controller.getInstance().getMeHelper();
        meHelper.removeType();
        meHelper.removeMainLink3();
        meHelper.saveWordList2(Utils.getTimeStampString());
        adapter.setItems(makeList(adapter.getList()));
    }

    private void getData(String text) {
        // Example: typing "a" then "ab" starts requests 1 and 2; if request 1 answers last, 1
        // differs from requestId 2 and its result is ignored.
        final int id = ++requestId;
        Api.Request.searchITunes(text, wltype).subscribe(new Api.DataSubscriber<List<SearchResult>>() {
            @Override
            public void onNext(List<SearchResult> results) {
                if (id != requestId)
                    return;
                // The whole list is replaced, and the stored main link is put back in front of the
                // fresh results.
                adapter.setItems(makeList(UtilsTransform.asCheckableItems(results)));
            }

            @Override
            public void onError(Throwable e) {
                // Errors are not filtered by id, and the event is posted sticky, so a subscriber
                // that registers later still receives it; HTTP failures also carry the status
                // code.
                super.onError(e);
                if (e instanceof HttpException)
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(((HttpException) e).message(), ((HttpException) e).code()));
                else
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
            }
        });
    }

    private List<CheckableItem<SearchResult>> makeList(List<CheckableItem<SearchResult>> data) {
        MediaLinkHelper2 meHelper = Controller.getInstance().getMeHelper();
        List<CheckableItem<SearchResult>> buff = new ArrayList<>();
        // Only index 0 is checked and removed, and the removal changes the list that was passed
        // in.
        if (data.size() > 0)
            if (data.get(0).getItem().main)
                data.remove(0);
        // A row is added only when getMainLink is non-null and valid; the row itself comes from
        // getMainLink2. Example: [main, A, B] with a valid link gives [newMain, A, B], and with no
        // link gives [A, B].
        if (meHelper.getMainLink() != null) {
            SearchResult result = Utils.transformLinkToSearch(meHelper.getMainLink2());
            if (meHelper.getMainLink().isValid())
                buff.add(new CheckableItem<SearchResult>(result));
        }
        buff.addAll(data);
        return buff;
    }

    private void removeMainItemsFromData() {
        List<CheckableItem<SearchResult>> data = adapter.getList();
        int i = 0;
        // The index moves on only when nothing was removed, so neighbouring main rows are all
        // removed.
        while (i < data.size()) {
            if (data.get(i).getItem().main)
                data.remove(i);
            else
                i++;
        }
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.me_link_google_play_itunes);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(searchView.getET());
                // Returning false lets the list still scroll and take taps after the keyboard is
                // hidden.
                return false;
            }
        });
        searchView.getET().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; every other action is left to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(searchView.getET());
                    return true;
                }
                return false;
            }
        });
    }
}
