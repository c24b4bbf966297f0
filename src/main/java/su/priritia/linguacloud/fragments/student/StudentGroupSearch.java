/*
 * Shows a search screen for student groups with two tabs. The library tab filters the groups
 * stored in the local database in memory. The cloud tab sends each query to the server. The tabPos
 * field decides which search the text watcher runs after each edit. Selecting a tab swaps the
 * visible RecyclerView and reruns the current text. onCreateView binds the views before building
 * both adapters, since the listeners and the first requests use them. Any error is posted as a
 * sticky ErrorDialogEvent on the default EventBus.
 */
package su.priritia.linguacloud.fragments.student;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.adapter.MyGroupAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.SimpleTabSelectedListener;
import su.priritia.linguacloud.helper.SimpleTextWatcher;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.GroupsSearch;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.StudentGroupCloudView;

public class StudentGroupSearch extends BaseFragment {

    @Override
    protected Fragments getFragmentType() {
        return Fragments.STUDENT_GROUP_SEARCH;
    }

    private static final String TAG = "StudentGroupSearch";
    private static final int TAB_LIB = 0;
    private static final int TAB_CLOUD = 1;
    /**
     * Starts on the cloud tab. The tab listener updates it, and the text watcher reads it to
     * choose the search to run.
     */
    private int tabPos = TAB_CLOUD;
    private Button close;
    private EditText search;
    private TabLayout tabLayout;
    private RecyclerView rvLib, rvCloud;
    private MyGroupAdapter adapter;
    /**
     * Only the cloud search stores its request here, so that a newer query can cancel one still in
     * flight.
     */
    private Subscription searchSubscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_group_search, container, false);
        setViews(view);
        initLists();
        setListeners();
        // The listeners are attached before this call, so if the selection changes, onTabSelected
        // applies the matching list visibility and search for tabPos.
        tabLayout.getTabAt(tabPos).select();
        return view;
    }

    private void initLists() {
        // initList must come first: it creates the adapter that searchLib writes to.
        // initSearchList then creates searchAdapter and starts the first cloud request.
        initList();
        initSearchList();
    }

    private void setListeners() {
        tabLayout.addOnTabSelectedListener(new SimpleTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == TAB_LIB) {
                     tabPos = TAB_LIB;
                    onLibSearch();
                } else if (tab.getPosition() == TAB_CLOUD) {
                    tabPos = TAB_CLOUD;
                    onCloudSearch();
                }
            }
        });

        search.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. A cloud search cancels the previous request before
                // sending the new one. A library search reads the database again each time.
                if(tabPos == TAB_CLOUD)  getData2(s.toString());
                else if(tabPos == TAB_LIB)
                    searchLib(s.toString());
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged with an empty query. On the
                // library tab this restores the full list, because every name contains the empty
                // string.
                search.setText("");
            }
        });

    }

    /**
     * Reads all stored groups, emits them one by one, and keeps those whose lower-cased name
     * contains the lower-cased query. The matches are collected into one list and put under a
     * header. For example, the query "EN" keeps "English 1" and "french" but drops "Math". No
     * scheduler is set, so this runs on the calling thread.
     */
    private void searchLib(final String query) {
        final List<Group> studentsGroup = DBController.getInstance().getStudentsGroup();
        Observable.just(studentsGroup)
                .flatMap(new Func1<List<Group>, Observable<Group>>() {
                    @Override
                    public Observable<Group> call(List<Group> studentsGroup) {
                        return Observable.from(studentsGroup);
                    }
                })
                .filter(new Func1<Group, Boolean>() {
                    @Override
                    public Boolean call(Group group) {
                        return group.getName().toLowerCase().contains(query.toLowerCase());
                    }
                })
                .toList()
                .subscribe(new Api.DataSubscriber<List<Group>>() {
                    @Override
                    public void onNext(List<Group> groups) {
                        // toList emits exactly one list, even when nothing matches. With no
                        // matches, the adapter shows only the header, with a count of 0.
                        adapter.setItems(makeGroupsData(groups));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An HTTP failure passes on the server's message and status code. Any
                        // other error passes on only the throwable's message.
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    private void onLibSearch() {
        // Shows the library list and hides the cloud one, then reruns the current text, so
        // switching tabs keeps the query.
        rvLib.setVisibility(View.VISIBLE);
        rvCloud.setVisibility(View.GONE);
        String query = search.getText().toString();
        searchLib(query);
    }

    private void onCloudSearch() {
        // Mirror of onLibSearch: shows the cloud list and sends the current text to the server.
        rvLib.setVisibility(View.GONE);
        rvCloud.setVisibility(View.VISIBLE);
        String query = search.getText().toString();
        getData2(query);
    }

    private void setViews(View view) {
        close = (Button) view.findViewById(R.id.btMic);
        search = (EditText) view.findViewById(R.id.etSearch);

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        rvLib = (RecyclerView) view.findViewById(R.id.recyclerView1);
        rvCloud = (RecyclerView) view.findViewById(R.id.recyclerView2);

        // Returning false leaves the touch unconsumed, so the list still scrolls and gets clicks.
        // Touching either list only hides the keyboard as a side effect.
        rvLib.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(search);
                return false;
            }
        });

        rvCloud.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(search);
                return false;
            }
        });

        showKeyboardAbove(search);
    }

    /**
     * Holds plain Group rows with no header row, unlike the library adapter, which gets the output
     * of makeGroupsData.
     */
    private ItemsAdapter<Group, StudentGroupCloudView> searchAdapter;
    private void initSearchList() {
        searchAdapter = new ItemsAdapter<Group, StudentGroupCloudView>() {
            @Override
            protected StudentGroupCloudView getCustomView(Context context, int i) {
                return new StudentGroupCloudView(context);
            }
        };

        searchAdapter.setItemClickListener(new ICommand<Group>() {
            @Override
            public void exec(Group classPeople) {
                // A cloud result opens the class screen, passing only the group's id.
                switchFragment(Fragments.STUDENT_CLASS, bundleGroupID(classPeople.getGroupId()));
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvCloud.setLayoutManager(manager);
        rvCloud.setAdapter(searchAdapter);

        // Sends the initial cloud request with whatever text the field holds when the list is
        // built.
        getData2(search.getText().toString());
    }

    private void getData2(String query) {
        // Unsubscribing the old request drops its result, so a slow response to an older query
        // cannot overwrite newer results.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        // Results are delivered on the main thread because setItems changes the RecyclerView.
        searchSubscription = Api.Request.searchGroups(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<GroupsSearch>() {
                    @Override
                    public void onNext(GroupsSearch groupsSearch) {
                        // The list is replaced only when status is 1. Any other status leaves the
                        // previous results on screen.
                        if (groupsSearch.status == 1) {
                            searchAdapter.setItems(groupsSearch.groups);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    private void initList() {
        adapter = new MyGroupAdapter();

        adapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
            @Override
            public void exec(ListsAndFoldersItem classPeople) {
                // Header rows can be clicked but do nothing. Only non-header items are cast to
                // Group and opened.
                if ((classPeople.getItemType() != Consts.ItemType.HEADER.getT())) {
                    Bundle args = new Bundle();
                    // The card screen receives both the group id and its name under these two
                    // keys.
                    args.putInt("MY_GROUPS_ID", ((Group) classPeople).getGroupId());
                    args.putString("GROUP_NAME", classPeople.getName());
                    switchFragment(Fragments.STUDENT_CARD, args);
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvLib.setLayoutManager(manager);
        rvLib.setAdapter(adapter);

        getData();
    }

    /**
     * Loads the library tab when the screen is built. The list the server returns is not used
     * directly; the rows shown come from the database.
     */
    private void getData() {
        Api.Request.getStudentsGroup()
                .subscribe(new Api.DataSubscriber<List<Group>>() {
                    @Override
                    public void onNext(List<Group> groups) {
                        // the request refreshes the local database; the list is read back from there
                        List<Group> studentsGroup = DBController.getInstance().getStudentsGroup();
                        adapter.setItems(makeGroupsData(studentsGroup));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });

    }

    /**
     * Puts one header row in front of the groups, with count set to the number of groups. For
     * example, 3 groups give 4 rows: the header with count 3, then the groups in their given
     * order. An empty input gives only the header, with count 0.
     */
    private List<ListsAndFoldersItem> makeGroupsData(List<Group> studentsGroup) {
        List<ListsAndFoldersItem> data = new ArrayList<>();
        ListsAndFoldersHeader groupHeader = new ListsAndFoldersHeader();
        groupHeader.headerType = Consts.ItemType.GROUPLIST.getT();
        groupHeader.count = studentsGroup.size();
        data.add(groupHeader);
        data.addAll(studentsGroup);
        return data;
    }

}
