/*
 * Lets the user search for an audio book and link one result to the current list through the
 * shared media link helper. Typing in the search box starts a network search whose results fill
 * the lower list. The chosen item is copied into the upper list and stored in the helper as a link
 * with its query. onCreateView must build the adapters before setSearch wires the watcher, because
 * every search writes into both adapters. Unchecking an item in either list clears the stored
 * link. A counter lets only the newest search's reply replace the results.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.AudioBookAdapter;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.MediaLinkHelper2;
import su.priritia.linguacloud.helper.SimpleTextWatcher;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.utils.UtilsTransform;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.SearchResult;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.SearchView;
import su.priritia.linguacloud.view.ToolbarView;

public class AudioBooksFragment extends BaseFragment {

    private static final String TAG = "AudioBooksFragment";

    private RecyclerView recyclerView1;
    private RecyclerView recyclerView2;
    private SearchView searchView;
    private ToolbarView toolbar;
    private ScrollView scrollView;

    /**
     * Helper taken from the Controller singleton and shared with the click and search handlers; it
     * supplies the stored link, the query title and the list id, and receives the new selection.
     */
    private MediaLinkHelper2 meh = Controller.getInstance().getMeHelper();
    private AudioBookAdapter adapter1;
    private AudioBookAdapter adapter2;
    /**
     * Number of searches started so far; each reply compares the id it captured with this value so
     * that only the newest search can change the results.
     */
    private int requestId;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.AUDIO_BOOKS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_books, container, false);
        setViews(view);
        setToolbar();
        initAdapters();

        setSearch();

        return view;
    }

    private void setSearch() {
        searchView.setTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                getData(editable.toString());
            }
        });
        // The previously stored query title is put back into the box after the watcher is
        // attached, so a text change here goes through the same search path as typing.
        searchView.setText(meh.getQueryTitle());
    }

    /**
     * Shows the stored choice above the results: if the helper holds an audio book link, it is
     * turned into a search result and added to the upper list already checked; with no stored link
     * nothing is added.
     */
    private void getFromDB() {
        Link lA = meh.getlAudioBooks();
        if (lA != null) {
            CheckableItem<SearchResult> ci = new CheckableItem<>(Utils.transformLinkToSearch(lA));
            ci.setChecked(true);
            adapter1.addNew(ci);
        }
    }

    /**
     * Runs on every text change. Example: typing "a" then "ab" starts requests 1 and 2; if the
     * reply to request 1 arrives after request 2 has started, 1 differs from requestId 2 and that
     * reply is ignored.
     */
    private void getData(final String query) {
        getFromDB();
        // The counter is incremented before subscribing, so the captured id matches requestId
        // until a newer search begins.
        final int id = ++requestId;
        Api.Request.searchAudioBooks(query)
                .subscribe(new Api.DataSubscriber<List<SearchResult>>() {

                    @Override
                    public void onNext(final List<SearchResult> list) {
                        if (id != requestId)
                            return;
                        // The whole lower list is replaced, wrapped as checkable items.
                        adapter2.setItems(UtilsTransform.asCheckableItems(list));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // HTTP failures carry the server message and status code into the dialog
                        // event, and other failures carry only their message; the event is posted
                        // sticky, so a subscriber that registers later still receives it.
                        if (e instanceof HttpException) {
                            HttpException h = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(h.message(), h.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    private void initAdapters() {
        adapter2 = new AudioBookAdapter();
        adapter2.setItemClickListener(new ICommand<CheckableItem<SearchResult>>() {
            @Override
            public void exec(CheckableItem<SearchResult> item) {
                // An unchecked result is a new choice: every other result is unchecked first so at
                // most one stays selected, and then it is copied to the upper list.
                if (!item.isChecked()) {
                    adapter2.uncheckAll();
                    item.setChecked(true);
                    adapter1.addNew(item);
                    adapter2.notifyDataSetChanged();

                    // The query record is built from the current search text and list id before
                    // the link is stored, so both describe the same selection.
                    meh.setAudioBookQuery(setQAB(), getContext());
                    meh.setlAudioBook(new Link(item.getItem()), getContext());
                } else {
                    // Unchecking removes the item from the top list and clears the stored link.
                    adapter1.removeByUrl(item);
                    item.setChecked(false);
                    adapter2.notifyDataSetChanged();
                    meh.setlAudioBook(null, getContext());
                }
            }
        });
        recyclerView2.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView2.setAdapter(adapter2);

        adapter1 = new AudioBookAdapter();
        adapter1.setItemClickListener(new ICommand<CheckableItem<SearchResult>>() {
            @Override
            public void exec(CheckableItem<SearchResult> item) {
                // Only a checked item in the upper list reacts: its check is cleared in both lists
                // by URL, it is removed from the upper list and the stored link is cleared;
                // clicking an unchecked item there does nothing.
                if (item.isChecked()) {
                    adapter2.uncheckAll();
                    adapter1.uncheckedByUrl(item);
                    adapter1.removeByUrl(item);
                    adapter2.uncheckedByUrl(item);
                    meh.setlAudioBook(null, getContext());
                }
            }
        });
        recyclerView1.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView1.setAdapter(adapter1);

    }

    /**
     * Builds a new query record each call from the helper's list id, the current search text and
     * the fixed type "iTunesAudioBooks".
     */
    private Query setQAB() {
        Query result = new Query();
        result.setList_id(meh.getListID());
        result.setQuery(searchView.getText());
        result.setType("iTunesAudioBooks");
        return result;
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.me_link_audio_books);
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
        recyclerView1 = (RecyclerView) view.findViewById(R.id.recyclerView1);
        recyclerView2 = (RecyclerView) view.findViewById(R.id.recyclerView2);
        scrollView = (ScrollView) view.findViewById(R.id.svRoot);
        // Nested scrolling is turned off so both lists move with the outer scroll view instead of
        // scrolling on their own.
        recyclerView1.setNestedScrollingEnabled(false);
        recyclerView2.setNestedScrollingEnabled(false);
        // hide the keyboard when the list is touched
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(searchView.getET());
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // after the keyboard is hidden.
                return false;
            }
        });
    }
}
