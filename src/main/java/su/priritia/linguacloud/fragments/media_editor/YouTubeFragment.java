/*
 * Lets the user search YouTube through the app's Api and choose videos to attach to the word list
 * held by meh. Search results fill adapter2, shown in recyclerView2. adapter1, shown in
 * recyclerView1, holds the chosen links and is seeded once from the database after the first
 * successful search. Toggling an item in either list keeps the two lists in step by URL and sets
 * somethingChange. The toolbar's back button then writes the checked links and the current query
 * back through meh before leaving.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.YouTubeSearchAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.MediaLinkHelper2;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.utils.UtilsTransform;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.SearchResult;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.SearchView;
import su.priritia.linguacloud.view.ToolbarView;

public class YouTubeFragment extends BaseFragment {

    private static final String TAG = YouTubeFragment.class.getSimpleName();
    private ToolbarView toolbar;
    private SearchView searchView;
    private RecyclerView recyclerView1, recyclerView2;
    private NestedScrollView scrollView;

    private YouTubeSearchAdapter adapter1, adapter2;
    private MediaLinkHelper2 meh;
    /**
     * Set by any toggle in either list; while it stays false, the back button leaves without
     * saving anything.
     */
    boolean somethingChange;
    private Subscription searchSubscription;
    /**
     * Guards getFromDB so stored links are appended to adapter1 only once per view; initAdapter
     * resets it so a recreated view loads them again into its new adapter1.
     */
    private boolean storedLinksLoaded;
    /**
     * Every later read of the list ID and the word list goes through this helper, taken from the
     * Controller singleton.
     */
    public YouTubeFragment(){
        meh = Controller.getInstance().getMeHelper();
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.YOUTUBE_SEARCH;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_youtube, container, false);
        setViews(v);
        setToolbar();
        // initAdapter must run before whatToSearch, because whatToSearch starts a search whose
        // result callback writes into adapter2 and then adapter1.
        initAdapter();
        whatToSearch();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Dropping the pending search here keeps its callback from reaching the adapters and views
        // of a destroyed layout.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }
        super.onDestroyView();
    }

    private void whatToSearch() {
        // The search box starts with the word list's title, or with its name when the title is
        // null.
        setSearch(
                meh.getWl().getTitle() == null ? meh.getWl().getName() : meh.getWl().getTitle()
        );
    }

    private void setSearch(String query) {
        // The text is set and the first search is started before the watcher is attached, so the
        // watcher does not see this initial setText.
        searchView.setText(query);
        getData(query);
        searchView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search; getData cancels the previous one first.
                getData(s.toString());
            }
        });
    }

    private void getData(String query) {
        // Unsubscribing the earlier request keeps a slow response for old text from overwriting
        // the results for newer text.
        if (searchSubscription != null) searchSubscription.unsubscribe();
        // The request runs on the io scheduler, and its results are delivered on the main thread,
        // where the adapters may be touched.
        searchSubscription = Api.getInstance().search(Controller.getInstance().getSessionToken(), query, "youtube", null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Api.DataSubscriber<List<SearchResult>>(){
                    @Override
                    public void onNext(List<SearchResult> items) {
                        // Each result set replaces all of adapter2's contents.
                        adapter2.setItems(UtilsTransform.asCheckableItems(items));
                        // Adds the stored links to adapter1 after the first successful search.
                        if (!storedLinksLoaded) {
                            storedLinksLoaded = true;
                            // If every search fails, the stored links are never shown.
                            getFromDB();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // HTTP failures pass the server's status message and code to the dialog
                        // event, while other errors pass only their message. The event is sticky,
                        // so a subscriber that registers after the post still receives it.
                        if (e instanceof HttpException) {
                            HttpException t = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(t.message(), t.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });


    }

    /**
     * Runs on the main thread from onNext. It wraps each stored YouTube link of the current list
     * as a checked item and adds them all to adapter1.
     */
    private void getFromDB() {
        List<Link> resultList;
        List<CheckableItem<SearchResult>> items = new ArrayList<>();

        resultList = DBController.getInstance().getYTLinks(meh.getListID());

        for(int i = 0; i < resultList.size(); i++) {
            CheckableItem<SearchResult> item = new CheckableItem<>(Utils.transformLinkToSearch(resultList.get(i)));
            item.setChecked(true);
            items.add(item);
        }
        adapter1.addItems(items);
    }

    private void initAdapter() {
        adapter2 = new YouTubeSearchAdapter();
        adapter2.setItemClickListener(new ICommand<CheckableItem<SearchResult>>() {
            @Override
            public void exec(CheckableItem<SearchResult> item) {
                // A plain tap opens the video URL with an ACTION_VIEW intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getItem().url)));
            }
        });
        adapter2.setItemSecondListener(new ICommand<CheckableItem<SearchResult>>() {
            @Override
            public void exec(CheckableItem<SearchResult> item) {
                // Checking a result adds that same object to adapter1. Unchecking clears and
                // removes adapter1's entry with the same URL, so a stored link loaded from the
                // database is found even though it is a different object.
                somethingChange = true;
                item.setChecked(!item.isChecked());
                if (item.isChecked()) {
                    adapter1.addItem(item);
                } else {
                    adapter1.uncheckedByUrl(item);
                    adapter1.removeByUrl(item);
                }
                adapter2.notifyDataSetChanged();
            }
        });
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView2.setLayoutManager(lm);
        recyclerView2.setAdapter(adapter2);

        // adapter1 lists the chosen links.
        adapter1 = new YouTubeSearchAdapter();
        storedLinksLoaded = false;
        adapter1.setItemClickListener(new ICommand<CheckableItem<SearchResult>>() {
            @Override
            public void exec(CheckableItem<SearchResult> item) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getItem().url)));
            }
        });
        adapter1.setItemSecondListener(new ICommand<CheckableItem<SearchResult>>() {
            @Override
            public void exec(CheckableItem<SearchResult> item) {
                // Unchecking here also clears the check on the search result with the same URL and
                // drops the item, so after this handler adapter1 keeps only checked entries.
                somethingChange = true;
                item.reverse();
                if (!item.isChecked()) {
                    adapter2.uncheckedByUrl(item);
                    adapter1.removeByUrl(item);
                }
                adapter1.notifyDataSetChanged();
            }
        });
        recyclerView1.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView1.setAdapter(adapter1);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.me_link_youtube);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // Saves only when some toggle has set somethingChange.
                if (somethingChange) saveChecked();
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Example: two checked entries in adapter1 become two Link objects. The list's stored YouTube
     * links are deleted, the query and the new links are stored through meh, and the word list is
     * updated from the first checked result. With nothing checked, only setlYoutubes(null, ...) is
     * called.
     */
    private void saveChecked() {
        List<SearchResult> res = getChecked();
        List<Link> links = new ArrayList<>();
        for(int i = 0; i < res.size(); i++) {
            links.add(new Link(res.get(i)));
        }

        if (links.size() > 0) {
            DBController.getInstance().deleteYtLinksAtList(meh.getListID());
            meh.setYoutubeQuery(makeYTQuery(), getContext());
            meh.setlYoutubes(links, getContext());
            meh.updateWordlist(res.get(0));
        } else {
            meh.setlYoutubes(null, getContext());
        }
    }

    /**
     * Takes the text in the search box at save time, which may differ from the text of the last
     * successful search.
     */
    private Query makeYTQuery() {
        Query q = new Query();
        q.setList_id(meh.getListID());
        q.setQuery(searchView.getText());
        q.setType("YouTube");
        return q;
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        searchView = (SearchView) v.findViewById(R.id.searchView);
        recyclerView1 = (RecyclerView) v.findViewById(R.id.recyclerView1);
        recyclerView2 = (RecyclerView) v.findViewById(R.id.recyclerView2);
        scrollView = (NestedScrollView) v.findViewById(R.id.svRoot);

        // Any touch on the scroll view hides the keyboard. Returning false leaves the event
        // unconsumed, so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(searchView.getET());
                return false;
            }
        });
    }

    /**
     * Reads checks from adapter1 only, in adapter order; checks in adapter2 count only through the
     * items they added to adapter1.
     */
    private List<SearchResult> getChecked() {
        List<SearchResult> res = new ArrayList<>();
        List<CheckableItem<SearchResult>> searchReses = adapter1.getList();
        for(int i = 0; i < searchReses.size(); i++) {
            if (searchReses.get(i).isChecked()) {
                res.add(searchReses.get(i).getItem());
                Log.i(TAG, "getChecked: add checked");
            }
        }
        Log.i(TAG, "getChecked: " + res.size());
        return res;
    }
}
