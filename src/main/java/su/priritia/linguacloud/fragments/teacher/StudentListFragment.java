/*
 * Shows one teacher group as a vertical list: a header item from Controller's StudentsData, a
 * student-count item, then one row per student profile. onCreateView finds the views, wires the
 * toolbar and the invite link, and builds the adapter. The list is then filled up to three times,
 * each time rebuilt whole through setData2: first from Controller's student list, then from the
 * per-group disk cache, then from the network. Network results are matched onto Controller's
 * profiles by userId, given one shared maximum of studied words, sorted, written back to the cache
 * and shown as loaded. Tapping the header opens the requests screen, the edit button opens the
 * edit screen, and invite shares a link to the group.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.functions.Func1;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.CacheHelper;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.GroupResults;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.Result;
import su.priritia.linguacloud.model.StudentCount;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.test.StudentsData;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.StudentListItemView;
import su.priritia.linguacloud.view.StudentListView;
import su.priritia.linguacloud.view.StudentsCountWithProgressView;
import su.priritia.linguacloud.view.ToolbarView;

public class StudentListFragment extends BaseFragment {

    @SuppressWarnings("unused")
    private static final String TAG = StudentListFragment.class.getSimpleName();
    /**
     * The %s is filled in getIntent with the teacher group's id from Controller, not with groupID.
     * For example, id 42 gives the base URL followed by "s/group/42".
     */
    private static final String LINK_TO_GROUP = Consts.Network.getBaseUrl() + "s/group/%s";
    /**
     * Recreated on every setData2 call. It carries the count from StudentsData and whether the
     * rows came from the network.
     */
    private StudentCount sc;
    private ItemsAdapter<ListsAndFoldersItem, CustomListItemView> adapter;
    private ToolbarView toolbar;
    private TextView studentsCount;
    private TextView invite;
    private RecyclerView recyclerView;
    /**
     * Read once in onCreate. It keys the disk cache, the results request and the arguments for the
     * requests screen.
     */
    private int groupID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put the group id under "MY_GROUPS_ID". toStudentList passes the same id
        // on under a different key, "GROUP_ID".
        groupID = getArguments().getInt("MY_GROUPS_ID");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.STUDENTS_LIST;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_students_list, container, false);
        setViews(view);
        setToolbar();
        setListeners();
        // Must run after setViews, because initList uses recyclerView and setData2 feeds the
        // adapter it creates.
        initList();
        return view;
    }

    private void initList() {
        adapter = new ItemsAdapter<ListsAndFoldersItem, CustomListItemView>() {
            @Override
            protected CustomListItemView getCustomView(Context context, int viewType) {
                // Maps each item's type to its view: the header, the count row and the profile
                // rows. Any other type gets null.
                if (viewType == Consts.ItemType.STUDENT_LIST.getT()) {
                    return new StudentListView(context);
                }
                if (viewType == Consts.ItemType.STUDENT_COUNT.getT()) {
                    return new StudentsCountWithProgressView(context);
                }
                if (viewType == Consts.ItemType.USER_PROFILE.getT()) {
                    return new StudentListItemView(context);
                }
                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // Each item reports its own type, so one mixed list can hold the header, the count
                // and the profiles.
                return items.get(position).getItemType();
            }
        };


        adapter.setItemClickListener(new ICommand<ListsAndFoldersItem>() {
            @Override
            public void exec(ListsAndFoldersItem item) {
                // Only the header item reacts to a tap. Taps on the count row or on profile rows
                // do nothing.
                if (item.getItemType() == Consts.ItemType.STUDENT_LIST.getT()) {
                    toStudentList();
                }
            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // Shows Controller's current data at once. getData then replaces it with cached and then
        // fresh results.
        setData2();
        getData();
    }

    private void getData() {
        // Profiles saved by an earlier successful load of this group, or null when none are
        // cached. Cached rows are shown with loaded false until the network answers.
        final List<UserProfile> localList = CacheHelper.get(getContext(), groupID);
        // Taken now so that onNext can still write the cache with a Context after the fragment has
        // been detached.
        final Context context = getContext();
        if (localList != null) {
            setData2(localList,false);
        }

        Api.Request
                .getGroupUsersResult(groupID)
                .cache()
                .map(new Func1<GroupResults, List<UserProfile>>() {
                    @Override
                    public List<UserProfile> call(GroupResults results) {
                        // Runs on each emission and fills in the result and max fields of
                        // Controller's profiles in place. It returns that same list.
                        return makeData(results, Controller.getInstance().getStudentList());
                    }
                })
                .subscribe(new Api.DataSubscriber<List<UserProfile>>() {
                    @Override
                    public void onNext(List<UserProfile> userProfiles) {
                        // Sorting happens on the list makeData returned, so it reorders the list
                        // that Controller handed out. The order is whatever
                        // ResultStudiedWordsComparator defines.
                        Collections.sort(userProfiles, new UserProfile.ResultStudiedWordsComparator());
                        // Saved before display so the next opening of this group can show these
                        // rows straight from the cache.
                        CacheHelper.serializeGroupRes(context, groupID, userProfiles);
                        setData2(userProfiles, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Posted sticky so that an error dialog subscriber registered after the
                        // failure still receives the event. HTTP errors also carry their status
                        // code.
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException error = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(error.message(), error.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }


    /**
     * Each profile is matched against every result. For example, results for user 1 (10 words) and
     * user 3 (25 words) with profiles 1 and 2 give profile 1 its result, profile 2 an empty
     * Result, and both a max of 25.
     */
    private List<UserProfile> makeData(GroupResults resultsList, List<UserProfile> profiles) {
        int j;
        for (j = 0; j < profiles.size(); j++) {
            findAndSetResult(profiles.get(j), resultsList);
        }
        findAndSetMax(profiles, resultsList.results);
        return profiles;
    }

    private void findAndSetMax(List<UserProfile> profiles, List<Result> results) {
        // Starting at 0 means a null or empty results list, or one without positive counts, leaves
        // max at 0 for every profile.
        int max = 0;
        if (results!= null) {
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).studiedWords > max) {
                    max = results.get(i).studiedWords;
                }
            }
        }
        for (int i = 0; i < profiles.size(); i++) {
            profiles.get(i).max = max;
        }
    }

    private void findAndSetResult(UserProfile userProfile, GroupResults results) {
        if (results.results != null) {
            for (int i = 0; i < results.results.size(); i++) {
                // The first result with a matching userId wins. Later duplicates for the same user
                // are ignored.
                if (results.results.get(i).userId == userProfile.userId) {
                    userProfile.result = results.results.get(i);
                    return;
                }
            }
        }
        // Reached when results is null or nothing matches. After this call, result is never null.
        userProfile.result = new Result();
    }

    /**
     * Like the overload below, this returns early when there is no StudentsData and leaves the
     * adapter as it is.
     */
    private void setData2() {
        // Rows come from Controller's student list, with no results attached yet.
        List<ListsAndFoldersItem> list = new ArrayList<>();
        StudentsData data = Controller.getInstance().getStudentsData();
        if (data == null) return;
        // The header object from Controller is shared and gets its mode reset to LIST on each
        // rebuild.
        data.state = StudentListView.ListModeState.LIST;
        list.add(data);
        sc = new StudentCount();
        // The count comes from StudentsData.students, not from the number of rows being added.
        sc.count = data.students;
        list.add(sc);
        list.addAll(Controller.getInstance().getStudentList());
        // Replaces every item in the adapter rather than merging new items in.
        adapter.setItems(list);
    }

    private void setData2(List<UserProfile> list, boolean loaded) {
        List<ListsAndFoldersItem> list2 = new ArrayList<>();
        // Like the overload above, this returns early when there is no StudentsData.
        StudentsData data = Controller.getInstance().getStudentsData();
        if (data == null) return;
        data.state = StudentListView.ListModeState.LIST;
        list2.add(data);
        sc = new StudentCount();
        sc.count = data.students;
        // True only for network results. The cached rows from getData pass false.
        sc.loaded = loaded;
        list2.add(sc);
        list2.addAll(list);
        adapter.setItems(list2);
    }

    private void setListeners() {
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInvite();
            }
        });
    }

    private void toStudentList() {
        Bundle args = new Bundle();
        args.putInt("GROUP_ID", groupID);
        // The requests screen reads the group id under "GROUP_ID".
        switchFragment(Fragments.STUDENTS_REQUESTS, args);
    }


    private void setStudentsCount(int count) {
        // count is used twice: once to choose the plural form, once as the format argument for the
        // text.
        studentsCount.setText(getResources().getQuantityString(R.plurals.students_plurals, count, count));
    }

    private void onInvite() {
        // The chooser has no title and lets the user pick which app sends the link.
        startActivity(Intent.createChooser(getIntent(), null));
    }

    private Intent getIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                String.format(LINK_TO_GROUP, Controller.getInstance().getTeacherGroup().getGroupId()));
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.student_list);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // Back is handed to the activity, which does the same as the system back button.
                getActivity().onBackPressed();
            }
        });
        toolbar.setEditListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                onEdit();
            }
        });
    }

    private void onEdit() {
        switchFragment(Fragments.STUDENTS_LIST_EDIT);
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        studentsCount = (TextView) view.findViewById(R.id.tvStudentsCount2);
        invite = (TextView) view.findViewById(R.id.tvInviteStudents);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }


}
