/*
 * Shows a student's empty-state screen and a group search, and leaves as soon as the student has
 * groups. onCreateView finds the views, wires the toolbar and listeners, builds the search list
 * and fires an empty-query search, then asks getStudentsGroup whether any groups exist; a
 * non-empty answer replaces this fragment with the student lists screen. The toolbar search button
 * shows the results list in place of the empty-state panel, each edit re-queries through getData2,
 * and the mic button returns to the empty state. Tapping a found group opens the class screen with
 * that group's id.
 */
package su.priritia.linguacloud.fragments.student;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.GroupsSearch;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.SearchView;
import su.priritia.linguacloud.view.SearchViewDark;
import su.priritia.linguacloud.view.StudentGroupCloudView;
import su.priritia.linguacloud.view.ToolbarView;

public class EmptyFragment extends BaseFragment {
    boolean isEmpty = false;
    private ToolbarView toolbar;
    private TextView desc;
    private TextView watchGuide;
    private SearchViewDark searchView;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private ItemsAdapter<Group, StudentGroupCloudView> searchAdapter;
    private LinearLayout llEmpty;
    /**
     * Holds the search request in flight so getData2 can cancel it before starting the next one;
     * it stays null until the first search.
     */
    private Subscription searchSubscription;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.STUDENT_EMPTY;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // setViews must run first because every later setup step uses the views it finds;
        // emptyCheck runs last, once the search list already has its adapter.
        View v = inflater.inflate(R.layout.fragment_student_empty, container, false);
        setViews(v);
        setToolbar();
        setListeners();
        initSearchList();
        emptyCheck();
        return v;
    }

    private void emptyCheck() {
        Api.Request.getStudentsGroup()
                .subscribe(new Api.DataSubscriber<List<Group>>() {

                    @Override
                    public void onNext(List<Group> groups) {
                        // A non-empty list replaces this screen with the student lists-and-folders
                        // screen; an empty list leaves the screen as it is.
                        if (groups.size() != 0) {
                            switchFragment(Fragments.LISTS_AND_FOLDERS_STUDENT,
                                    SwitchFragmentEvent.Direction.REPLACE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // HTTP failures carry both the server message and the status code into the
                        // dialog event, while other errors pass only their message. Posting it
                        // sticky keeps the event for a subscriber that registers later.
                        if (e instanceof HttpException) {
                            HttpException httpError = (HttpException) e;
                            EventBus.getDefault()
                                    .postSticky(new ErrorDialogEvent(
                                            httpError.message(), httpError.code()));
                        } else {
                            EventBus.getDefault()
                                    .postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_student_empty_title);
        toolbar.setCloudLeftSearch(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                toSearch();
            }
        });
    }

    private void toEdit() {
    }

    /**
     * Opening search expands the app bar with animation, swaps the empty-state panel for the
     * results list and puts the cursor in the search field.
     */
    private void toSearch() {
        appBarLayout.setExpanded(true, true);
        setSearch(true);
        searchView.setCursor();
    }

    private void toDefault() {
        appBarLayout.setExpanded(false, true);
        setSearch(false);
    }

    /**
     * Search results are drawn as StudentGroupCloudView rows. Tapping a row opens the class screen
     * with that group's id in the arguments bundle, and the closing empty query fills the list
     * before the user types anything.
     */
    private void initSearchList() {
        searchAdapter = new ItemsAdapter<Group, StudentGroupCloudView>() {
            @Override
            protected StudentGroupCloudView getCustomView(Context c, int viewType) {
                StudentGroupCloudView item = new StudentGroupCloudView(c);
                return item;
            }
        };
        searchAdapter.setItemClickListener(new ICommand<Group>() {
            @Override
            public void exec(Group data) {
                switchFragment(Fragments.STUDENT_CLASS, bundleGroupID(data.getGroupId()));
            }
        });

        LinearLayoutManager groupsLayoutManager
                = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(groupsLayoutManager);
        recyclerView.setAdapter(searchAdapter);
        getData2("");
    }

    private void getData2(String search) {
        // Cancelling the previous subscription stops a slower reply to an older query from
        // overwriting newer results. Example: typing "ab" fires searches for "a" and then "ab",
        // and only the "ab" reply can reach the adapter.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        searchSubscription = Api.Request.searchGroups(search)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<GroupsSearch>() {

                    @Override
                    public void onNext(GroupsSearch groups) {
                        // Only a response with status 1 updates the list; any other status keeps
                        // the previous results on screen.
                        if (groups.status == 1) {
                            searchAdapter.setItems(groups.groups);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException httpError = (HttpException) e;
                            EventBus.getDefault()
                                    .postSticky(new ErrorDialogEvent(
                                            httpError.message(), httpError.code()));
                        } else {
                            EventBus.getDefault()
                                    .postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    private void setSearch(boolean fromBtn) {
        // true shows the results list and hides the empty-state panel; false does the reverse.
        if (fromBtn) {
            llEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        watchGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toWatchGuide();
            }
        });

        searchView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search request. getData2 cancels the earlier request.
                getData2(s.toString());
            }
        });
        // The mic button clears the query, hides the keyboard and collapses back to the
        // empty-state view.
        searchView.setMicListener(new SearchView.MicListener() {
            @Override
            public void onClick() {
                searchView.setNoText();
                hideKeyboard(searchView.getET());
                toDefault();
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(searchView.getET());
                // Returning false leaves the touch unconsumed, so the list still scrolls and items
                // still take clicks; the touch only hides the keyboard.
                return false;
            }
        });
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        desc = (TextView) v.findViewById(R.id.tvDesc);
        watchGuide = (TextView) v.findViewById(R.id.tvWatchGuide);
        searchView = (SearchViewDark) v.findViewById(R.id.searchView);
        appBarLayout = (AppBarLayout) v.findViewById(R.id.appBarLayout);
        recyclerView = (RecyclerView) v.findViewById(R.id.rvSearch);
        llEmpty = (LinearLayout) v.findViewById(R.id.llEmpty);
    }

    private void toWatchGuide() {
        switchFragment(Fragments.VIDEO_GUIDE);
    }
}
