/*
 * Shows a group's results for one word list in two switchable lists, one for word progress with a
 * trailing legend row and one for time. onCreate reads the list and group ids from the arguments.
 * initList builds both adapters and then calls getData, which zips three requests, merges them in
 * makeData into one Result per student and sorts them. When the data arrives, both adapters are
 * filled and getPurpose requests the group lists again; only after that reply is the radio bar
 * wired and the task totals shown. The header totals are computed from the adapters' contents:
 * completed students through isComplete3 and the average time through getAvgTime.
 */
package su.priritia.linguacloud.fragments.student;

import android.content.Context;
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func3;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.Logg;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.GroupResItem;
import su.priritia.linguacloud.model.GroupResults;
import su.priritia.linguacloud.model.GroupsLists;
import su.priritia.linguacloud.model.ListLegend;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.Result;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.GroupResultButtonBar;
import su.priritia.linguacloud.view.GroupResultTimeItemView;
import su.priritia.linguacloud.view.GroupResultWordsItemView;
import su.priritia.linguacloud.view.LegendGroupResView;
import su.priritia.linguacloud.view.ProgressLinearView;
import su.priritia.linguacloud.view.ToolbarView;

public class GroupsResultsFragment extends BaseFragment {
    private static final String TAG = "GroupsResultsFragment";
    private ToolbarView toolbar;
    private TextView total;
    private TextView totalCount;
    private RecyclerView recyclerViewWords;
    private RecyclerView recyclerViewTime;
    private ItemsAdapter<GroupResItem, CustomListItemView> adapterWords;
    private ItemsAdapter<Result, GroupResultTimeItemView> adapterTime;
    private GroupResultButtonBar buttonBar;
    private ProgressLinearView progress;
    /**
     * Tab ids passed to changeState and setTotal.
     */
    private static final int TASK = 1;
    private static final int TIME = 2;

    private int listID;
    private int purpose;
    private int groupID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; a missing key reads as 0.
        listID = getArguments().getInt("wordlist_id");
        groupID = getArguments().getInt("GROUP_ID");
        Logg.i(TAG, listID + " " + groupID);
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GROUPS_RESULTS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_groups_results, container, false);
        setViews(v);
        setToolbar();
        initList();
        return v;
    }

    private void getData() {
        // zip emits only after all three requests have each produced a value. If any one of them
        // fails, the error goes to onError and nothing is shown.
        Observable.zip(
                Api.Request.getGroupResults(listID),
                Api.Request.getGroupLists(groupID),
                Api.Request.getStudentsForGroup(groupID),
                new Func3<GroupResults, GroupsLists, Map<Integer, List>, List<Result>>() {
                    @Override
                    public List<Result> call(GroupResults up, GroupsLists cl, Map<Integer, List> map) {
                        return makeData(up, cl, map);
                    }
                }
        ).map(new Func1<List<Result>, List<Result>>() {
            @Override
            public List<Result> call(List<Result> list) {
                // Sorting inside map happens before either adapter receives the list.
                Collections.sort(list, new Result.StudiedWordsComparator());
                return list;
            }
        }).subscribe(new Api.DataSubscriber<List<Result>>() {
            @Override
            public void onNext(List<Result> users) {
                // The words list gets the results plus a trailing legend row; the time list gets
                // the results alone.
                adapterWords.setItems(makeListWithLegend(users));
                adapterTime.setItems(users);
                // The button bar and the totals are set up only after this second request returns,
                // so the tabs do nothing until then.
                getPurpose();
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

    private List<GroupResItem> makeListWithLegend(List<Result> users) {
        // The legend row is added after all results, so n results give n + 1 items; setTotal and
        // getCount subtract 1 to leave it out.
        ArrayList<GroupResItem> list = new ArrayList<>(users.size() * 2);
        list.addAll(users);
        list.add(new ListLegend());
        return list;
    }

    private int findPurpose(GroupsLists cl, int id, int groupId) {
        // The first list entry matching both the list id and the group id supplies the purpose
        // percent; with no match the goal defaults to 100.
        for (int i = 0; i < cl.lists.size(); i++) {
            if (cl.lists.get(i).listId == id && cl.lists.get(i).groupId == groupId) {
                return cl.lists.get(i).getPurposePercent();
            }
        }
        return 100;
    }

    private List<Result> makeData(GroupResults up, GroupsLists cl, Map<Integer, List> map) {
        // The students come from the map entry under key 1, and the results come from the results
        // response.
        List<UserProfile> all = map.get(1);
        List<Result> dif = up.results;

        List<Result> toList = new ArrayList<>(all.size());
        int purpose = findPurpose(cl, listID, groupID);
        // With no results the returned list is empty, even when the group has students.
        if (dif != null) {
            int max = 0;
            int maxStudiedWords = 0;
            // One pass stamps the purpose on every result and finds the largest time and the
            // largest word count. Example: times 30 and 90 with word counts 10 and 12 give max 90
            // and maxStudiedWords 12.
            for (int i = 0; i < dif.size(); i++) {
                dif.get(i).purpose = purpose;
                if (dif.get(i).time > max) {
                    max = dif.get(i).time;
                }
                if (dif.get(i).wordsCount > maxStudiedWords) {
                    maxStudiedWords = dif.get(i).wordsCount;
                }
            }
            // Each student gets exactly one row, in the order of the student list; results whose
            // user id matches no student are not added.
            for (int i = 0; i < all.size(); i++) {
                Result result = findResult(all.get(i), dif, maxStudiedWords, purpose);
                toList.add(result);
            }
            // Every row, including the ones created for students with no result, gets the same
            // maxTime, the group's largest time.
            for (int i = 0; i < toList.size(); i++) {
                toList.get(i).maxTime = max;
            }
        }
        return toList;
    }

    private Result findResult(UserProfile r, List<Result> dif, int studiedCount, int purpose) {
        for (int i = 0; i < dif.size(); i++) {
            // The first result with a matching user id is reused and linked to its profile.
            if (dif.get(i).userId == r.userId) {
                dif.get(i).user = r;
                return dif.get(i);
            }
        }
        // A student without a result gets a new Result whose wordsCount is the group's largest
        // word count; its other fields stay as Result's constructor leaves them.
        Result result = new Result();
        result.userId = r.userId;
        result.user = r;
        result.wordsCount = studiedCount;
        result.purpose = purpose;
        return result;
    }

    private void setButtonBar() {
        buttonBar.setRadioListener(new GroupResultButtonBar.RadioListener() {
            @Override
            public void onTaskListener() {
                changeState(TASK);
            }

            @Override
            public void onTimeListener() {
                changeState(TIME);
            }
        });
    }

    private void getPurpose() {
        Api.Request.getGroupLists(groupID)
                .map(new Func1<GroupsLists, Lists>() {
                    @Override
                    public Lists call(GroupsLists groupsLists) {
                        return Utils.findList(groupsLists.lists, listID);
                    }
                })
                .subscribe(new Api.DataSubscriber<Lists>() {
                    @Override
                    public void onNext(Lists lists) {
                        // The purpose is read from the list found by id in this second group-lists
                        // reply.
                        purpose = lists.getPurposePercent();
                        setButtonBar();
                        setTotal(TASK);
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

    /**
     * Each tab sorts its own adapter's list in place and notifies that adapter, then swaps which
     * list is visible and refreshes the header for that tab.
     */
    private void changeState(int state) {
        switch (state) {
            case TASK:
                Collections.sort(adapterWords.getList(), new Result.PercentComparator2());
                adapterWords.notifyDataSetChanged();
                recyclerViewTime.setVisibility(View.GONE);
                recyclerViewWords.setVisibility(View.VISIBLE);
                setTotal(TASK);
                break;
            case TIME:
                Collections.sort(adapterTime.getList(), new Result.TimeComparator());
                adapterTime.notifyDataSetChanged();
                recyclerViewWords.setVisibility(View.GONE);
                recyclerViewTime.setVisibility(View.VISIBLE);
                setTotal(TIME);
                break;
        }
    }

    private void initList() {

        adapterWords = new ItemsAdapter<GroupResItem, CustomListItemView>() {
            @Override
            protected CustomListItemView getCustomView(Context c, int viewType) {
                CustomListItemView item;
                // Rows whose type is GROUP_RES get the results view; every other type, such as the
                // legend item, gets the legend view.
                if (viewType == Consts.ItemType.GROUP_RES.getT()) {
                    item = new GroupResultWordsItemView(c);
                } else {
                    item = new LegendGroupResView(c);
                }
                return item;
            }

            @Override
            public int getItemViewType(int position) {
                // The view type is the numeric code of each item's type, which getCustomView
                // compares against GROUP_RES.
                return items.get(position).getType().getT();
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewWords.setLayoutManager(linearLayoutManager);
        recyclerViewWords.setAdapter(adapterWords);


        adapterTime = new ItemsAdapter<Result, GroupResultTimeItemView>() {
            @Override
            protected GroupResultTimeItemView getCustomView(Context c, int viewType) {
                GroupResultTimeItemView item = new GroupResultTimeItemView(c);
                return item;
            }
        };

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext());
        recyclerViewTime.setLayoutManager(linearLayoutManager1);
        recyclerViewTime.setAdapter(adapterTime);
        // getData starts only after both adapters exist, because onNext writes to both of them.
        getData();
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_group_results_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        total = (TextView) v.findViewById(R.id.tvTitle);
        totalCount = (TextView) v.findViewById(R.id.tvCount);
        recyclerViewWords = (RecyclerView) v.findViewById(R.id.recyclerView1);
        recyclerViewTime = (RecyclerView) v.findViewById(R.id.recyclerView2);
        buttonBar = (GroupResultButtonBar) v.findViewById(R.id.buttonBar);
        progress = (ProgressLinearView) v.findViewById(R.id.progress);
    }

    private void setTotal(int state) {
        switch (state) {
            case TASK:
                total.setText(getResources().getString(R.string.achievs_total));
                // The header shows completed over total, for example "3/5", and the progress view
                // receives the same total and completed counts.
                totalCount.setText(getCount());
                progress.setData(adapterWords.getList().size() - 1, getWordsComplete2(), 0);

                break;
            case TIME:
                total.setText(getResources().getString(R.string.achievs_avg));
                // The average, in the units of Result.time, is multiplied by 1000 before
                // convertToTimeExt formats it; the progress view gets the average as both of its
                // first two values.
                totalCount.setText(Utils.convertToTimeExt(getAvgTime() * 1000));
                progress.setData((int) getAvgTime(), (int) getAvgTime(), 0);

                break;

        }
    }

    private String getCount() {
        int a = getWordsComplete2();
        // The subtraction drops the legend row, so b is the number of student rows.
        int b = adapterWords.getList().size() - 1;
        return a + "/" + b;
    }

    private int getWordsComplete2() {
        int sum = 0;
        List<GroupResItem> list = adapterWords.getList();
        List<Result> results = new ArrayList<Result>();
        // Only GROUP_RES items are counted, which skips the legend wherever sorting has moved it.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() == Consts.ItemType.GROUP_RES) {
                results.add((Result) list.get(i));
            }
        }
        for (int i = 0; i < results.size(); i++) {
            Result r = results.get(i);
            // A result whose check throws is not counted.
            try {
                boolean isComplete = isComplete3(r);
                if (isComplete) {
                    sum++;
                }
            } catch (Exception e) {
            }
        }
        return sum;
    }

    private boolean isComplete3(Result r) {
        // A result is complete when every word was already known, or when its percentage reaches
        // the purpose. Example: with 10 words, 2 known and 3 old known, the first test fails; 400
        // points over 500 possible is 80, which is complete if the purpose is 70.
        boolean simple =  r.knownWords + r.oldKnownWords == r.wordsCount;
        boolean hard = calcPercentage(r) >= r.purpose;
        if (simple) {
            return true;
        } else {
            return hard;
        }
    }

    private int calcPercentage(Result res) {
        double points = res.points;
        // Each word not already known is worth 100 points. When every word is known the divisor is
        // 0, and double division then gives infinity or NaN instead of throwing; isComplete3
        // returns true from its first test in that case anyway.
        double maxPoints = (res.wordsCount - res.knownWords - res.oldKnownWords) * 100;
        // intValue truncates, so 79.9 becomes 79.
        return Double.valueOf(points / (maxPoints) * 100).intValue();
    }

    private long getAvgTime() {
        List<Result> list = adapterTime.getList();
        // An empty list returns 0 before the division can run.
        if (list.size() == 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += list.get(i).time;
        }
        // Integer division truncates, so times 30 and 45 average to 37.
        return sum / list.size();
    }
}
