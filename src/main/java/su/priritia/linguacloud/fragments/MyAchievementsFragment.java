/*
 * Shows the user's learning statistics as a list of rows plus one summary row, measured in points,
 * words or play time, either per word list or grouped by day or month. onCreateView binds the
 * views, wires the tab bar and the radio bar, loads the non-deleted word lists and calls update.
 * Each tab or radio change writes curPeriod and curPeriod2 or curType and calls update again,
 * which picks a loader from curType and curPeriod2. The ALL loaders build one AchievementData per
 * list from DBController queries; the DAYS and MONTH loaders pass whole score or word tables to
 * DateToScore, DateToWord or DateToTime. Every loader replaces the adapter's rows, refreshes the
 * summary view `total`, and reports failures as a sticky ErrorDialogEvent.
 */
package su.priritia.linguacloud.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.GameScore;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.AchievementData;
import su.priritia.linguacloud.model.DateToScore;
import su.priritia.linguacloud.model.DateToTime;
import su.priritia.linguacloud.model.DateToWord;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.AchievementItemView;
import su.priritia.linguacloud.view.AchievementsButtonBar;
import su.priritia.linguacloud.view.ToolbarView;

/**
 * Keeps the current filter in curType, curPeriod and curPeriod2. Every reload reads these fields,
 * so a filter change must assign them before calling update.
 */
public class MyAchievementsFragment extends BaseFragment {

    private ToolbarView toolbar;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private AchievementItemView total;
    /**
     * initCalendar replaces this with a fresh GregorianCalendar in the default time zone on every
     * getPeriod call, so no date state carries over between calls.
     */
    private Calendar calendar;
    /**
     * Backs recyclerView. Every loader replaces its whole item list with setItems rather than
     * changing single rows.
     */
    private ItemsAdapter<AchievementData, AchievementItemView> adapter;
    private RadioButton rbCup;
    private RadioButton rbTask;
    private RadioButton rbTime;
    private AchievementsButtonBar achievsBar;
    /**
     * The tab listener sets this together with curPeriod2. Only getPeriod takes a Period, and
     * update reads curPeriod2 alone.
     */
    private Period curPeriod = Period.ALL;
    /**
     * Starts at WORDS, so the first update from onCreateView shows word counts per list.
     */
    private Type curType = Type.WORDS;
    /**
     * Loaded once in onCreateView by getLists. Every ALL loader makes one row per entry, in this
     * order, and the list is not reloaded when the tabs or buttons change.
     */
    private List<WordList> lists;
    private Period2 curPeriod2 = Period2.ALL;

    private static final String TAG = "MyAchievementsFragment";
    /**
     * Score thresholds: a word scoring 100 or more is good, 50 to 99 is mid, and below 50 is bad;
     * for example 100 is good, 99 and 50 are mid, and 49 is bad.
     */
    private static final int GOOD = 100;
    private static final int MID = 50;
    /**
     * Serves as the starting value of running counters, as index 0 into the one-element counter
     * arrays, and as the first tab position.
     */
    private static final int TOTAL = 0;

    /**
     * Chosen by the radio bar; decides whether update calls getPoints2, getWords2 or getTime2.
     */
    private enum Type {
        POINTS, WORDS, TIME
    }

    /**
     * Input to getPeriod, which turns it into a start time in epoch seconds.
     */
    private enum Period {
        ALL, MONTH, YEAR
    }

    /**
     * Public because it is passed to DateToScore, DateToWord and DateToTime, which group rows by
     * day or by month; ALL keeps the per-list view in this fragment.
     */
    public enum Period2 {
        ALL, DAYS, MONTH
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.MY_ACHIEVS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_achievements, container, false);
        // Order matters here. initViews fills the view fields that the later calls use, initList
        // creates the adapter, and getLists loads lists. update reads both the adapter and lists,
        // so it runs last.
        initViews(view);
        setListeners();
        setToolbar();
        initList();
        getLists();
        // The first load uses the defaults WORDS and Period2.ALL, which gives word counts per
        // list.
        update();
        return view;
    }

    private void initCalendar() {
        // getPeriod calls this each time, so the calendar always starts at the current moment
        // before any field is reset.
        TimeZone tz = TimeZone.getDefault();
        calendar = new GregorianCalendar(tz);
    }

    private void initList() {
        // Every row gets a new AchievementItemView whatever its position; the adapter binds the
        // matching AchievementData to it.
        adapter = new ItemsAdapter<AchievementData, AchievementItemView>() {
            @Override
            protected AchievementItemView getCustomView(Context context, int position) {
                return new AchievementItemView(context);
            }
        };
        recyclerView.setAdapter(adapter);
        // A vertical linear layout that places one achievement row under another.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
    }

    private void setListeners() {
        setAchievsBarListeners();
        setTabsListener();
    }

    private void setTabsListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position sets both period enums: 0 gives ALL and ALL, 1 gives MONTH and
                // DAYS, 2 gives YEAR and MONTH. Any other position keeps the previous periods but
                // still reloads.
                switch (tab.getPosition()) {
                    case 0:
                        curPeriod = Period.ALL;
                        curPeriod2 = Period2.ALL;
                        break;
                    case 1:
                        curPeriod = Period.MONTH;
                        curPeriod2 = Period2.DAYS;
                        break;
                    case 2:
                        curPeriod = Period.YEAR;
                        curPeriod2 = Period2.MONTH;
                        break;
                }
                // Reloads with the current curType, so switching the period keeps the chosen
                // measure.
                update();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the already selected tab does nothing, so it does not trigger a reload.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Selects the first tab (ALL) so that the tab bar matches the default curPeriod and
        // curPeriod2.
        tabLayout.getTabAt(TOTAL).select();
    }

    private void setAchievsBarListeners() {
        // Each button sets curType and reloads with the current curPeriod2, so the period chosen
        // on the tabs is kept.
        achievsBar.setRadioListener(new AchievementsButtonBar.RadioListener() {
            @Override
            public void onCupListener() {
                curType = Type.POINTS;
                update();
            }

            @Override
            public void onTaskListener() {
                curType = Type.WORDS;
                update();
            }

            @Override
            public void onTimeListener() {
                curType = Type.TIME;
                update();
            }
        });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_my_achievements_title);
        // Back in the toolbar behaves like the system back button of the hosting activity.
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void initViews(View view) {
        // Must run before the other setup methods, because each of them and every loader reads
        // these fields.
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        achievsBar = (AchievementsButtonBar) view.findViewById(R.id.achievsBar);
        rbCup = (RadioButton) view.findViewById(R.id.rbCup);
        rbTask = (RadioButton) view.findViewById(R.id.rbTask);
        rbTime = (RadioButton) view.findViewById(R.id.rbTime);
        total = (AchievementItemView) view.findViewById(R.id.avTotal);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_achievements);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_achievements);
    }

    private void update() {
        // Only curPeriod2 reaches the loaders, so curPeriod has no effect on what is shown.
        switch (curType) {
            case POINTS:
                getPoints2(curPeriod2);
                break;
            case WORDS:
                getWords2(curPeriod2);
                break;
            case TIME:
                getTime2(curPeriod2);
                break;
        }
    }

    private void getLists() {
        // Only non-deleted word lists become rows in the ALL views.
        lists = DBController.getInstance().getNonDeletedLists3();
    }

    private void setTotal(int max, int progressMid, int progress, int green) {
        // Shows max both as the count text and as the background bar length, progressMid and
        // progress as the two inner bars, and green as the green amount; for example setTotal(8,
        // 0, 0, 100) shows the text 8.
        total.setCountText(String.valueOf(max));
        total.setProgressMid(progressMid);
        total.setProgressBack(max);
        total.setProgress(progress);
        total.setGreen(green);
    }

    private void setTotal2(int max, int progressMid, int progress, int green) {
        // Same as setTotal, except that the count text shows green instead of max; for example
        // setTotal2(15, 3, 5, 5) shows 5 over a bar of 15.
        total.setCountText(String.valueOf(green));
        total.setProgressMid(progressMid);
        total.setProgressBack(max);
        total.setProgress(progress);
        total.setGreen(green);
    }

    //============================================================= WORDS =======================================================================================

    private void getWords(final int fromDate) {
        // Builds one WORD row per list and fills it with counts limited by fromDate: the good
        // count goes to red, mid to orange, and bad to total and totalTitle. The summary is set
        // from the sums with green 0. The zip uses no schedulers, so each onNext runs inside
        // subscribe and all sums are complete before setItems below.
        final List<AchievementData> items = new ArrayList<>();
        // One-element arrays let the anonymous subscribers add to the counters, because captured
        // locals must be effectively final.
        final int[] totalAll = {TOTAL};
        final int[] totalOrange = {TOTAL};
        final int[] totalRed = {TOTAL};
        for (int i = 0; i < lists.size(); i++) {
            AchievementData achievementData = new AchievementData(AchievementData.PointType.WORD);
            achievementData.listID = lists.get(i).getId();
            achievementData.title = lists.get(i).getName();
            items.add(achievementData);
        }
        for (int i = 0; i < items.size(); i++) {
            final int finalI = i;
            Api.DataSubscriber<int[]> subscriber;
            // The three counts are computed eagerly while the Observable.just arguments are built,
            // so an exception from a database read is thrown here rather than passed to onError.
            Observable.zip(
                    Observable.just(getGoodWords(items.get(i).listID, fromDate)),
                    Observable.just(getMidWords(items.get(i).listID, fromDate)),
                    Observable.just(getBadWords(items.get(i).listID, fromDate)),
                    new Func3<Integer, Integer, Integer, int[]>() {
                        @Override
                        public int[] call(Integer integer, Integer integer2, Integer integer3) {
                            return new int[]{
                                    integer,
                                    integer2,
                                    integer3
                            };
                        }
                    }
            ).subscribe(subscriber = new Api.DataSubscriber<int[]>() {
                @Override
                public void onNext(int[] integers) {
                    items.get(finalI).red = integers[0];
                    items.get(finalI).orange = integers[1];
                    items.get(finalI).total = integers[2];
                    items.get(finalI).totalTitle = integers[2];
                    totalRed[0] += integers[0];
                    totalOrange[0] += integers[1];
                    totalAll[0] += integers[2];
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // An HttpException posts its message and HTTP status code; any other error
                    // posts only its message. postSticky keeps the event for subscribers that
                    // register later.
                    if (e instanceof HttpException) {
                        HttpException ex = (HttpException) e;
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                    } else
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            });
        }
        adapter.setItems(items);
        // totalAll holds the bad words, totalOrange the mid words and totalRed the good words. For
        // example, lists with (good 4, mid 3, bad 2) and (1, 0, 5) give setTotal(7, 3, 5, 0),
        // shown as 7.
        setTotal(totalAll[TOTAL], totalOrange[TOTAL], totalRed[TOTAL], TOTAL);
    }

    /**
     * Loads points for curPeriod2. ALL builds one POINTS row per list from its stored score count
     * and its summed game points. DAYS and MONTH pass every GameScore row to DateToScore and show
     * the rows it produces. In every branch the summary text ends up showing the green total.
     */
    private void getPoints2(final Period2 period2) {
        switch (period2) {
            case ALL:
                final List<AchievementData> items = new ArrayList<>();
                final int[] totalAll = {TOTAL};
                final int[] totalGreen = {TOTAL};
                for (int i = 0; i < lists.size(); i++) {
                    AchievementData achievementData = new AchievementData(AchievementData.PointType.POINTS);
                    achievementData.listID = lists.get(i).getId();
                    achievementData.title = lists.get(i).getName();
                    items.add(achievementData);
                }
                // Each source carries its row index as the first element, so onNext can find the
                // row whatever order the merged results arrive in; the layout is [index, score
                // count, points].
                final List<Observable<List<Integer>>> observables = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    // The database reads and getGamesScores run during this loop, when the just()
                    // arguments are evaluated. A NumberFormatException from parseScores therefore
                    // leaves getPoints2 directly instead of reaching onError.
                    observables.add(
                            Observable.zip(
                                    Observable.just(DBController.getInstance().getAllScoresCountFromWordList(items.get(i).listID)),
                                    Observable.just(getGamesScores(items.get(i).listID, 0)),
                                    Observable.just(i),
                                    new Func3<Integer, Integer, Integer, List<Integer>>() {

                                        @Override
                                        public List<Integer> call(Integer integer, Integer integer2, Integer integer3) {
                                            List<Integer> list = new ArrayList<>();
                                            list.add(integer3);
                                            list.add(integer);
                                            list.add(integer2);
                                            return list;
                                        }
                                    }
                            ));
                }
                // mergeDelayError subscribes to all sources and, if any fails, reports the error
                // only after the rest have finished. With no lists the merge completes at once, so
                // onCompleted shows an empty list and zero totals.
                Observable.mergeDelayError(observables).subscribe(new Api.DataSubscriber<List<Integer>>() {
                    @Override
                    public void onNext(List<Integer> posTotaGold) {
                        items.get(posTotaGold.get(0)).total = posTotaGold.get(1);
                        items.get(posTotaGold.get(0)).totalTitle = posTotaGold.get(1);
                        items.get(posTotaGold.get(0)).green = posTotaGold.get(2);
                        totalAll[0] = totalAll[0] + posTotaGold.get(1);
                        totalGreen[0] += posTotaGold.get(2);
                    }

                    @Override
                    public void onError(Throwable errorMessage) {
                        super.onError(errorMessage);
                        // After onError, onCompleted is not called, so a failure leaves the
                        // adapter and the summary as the previous load left them.
                        if (errorMessage instanceof HttpException) {
                            HttpException ex = (HttpException) errorMessage;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                        } else
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(errorMessage.getMessage()));
                    }

                    @Override
                    public void onCompleted() {
                        // Rows and totals are published only once every list has reported.
                        adapter.setItems(items);
                        // setTotal writes totalAll as the count text, and the next line replaces
                        // it with the points sum. For example, counts 3 and 5 with points 40 and
                        // 60 give a bar of 8 and the text 100.
                        setTotal(totalAll[0], 0, 0, totalGreen[0]);
                        total.setCountText(String.valueOf(totalGreen[0]));
                    }
                });
                break;
            case DAYS:
                // getAllGameScores runs immediately on the calling thread when just() is
                // evaluated. subscribeOn moves only the emission to a computation thread. Because
                // observeOn(mainThread) comes before map, the DateToScore grouping and onNext both
                // run on the main thread, and the results arrive after update has returned.
                Observable.just(DBController.getInstance().getAllGameScores())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.computation())
                        .map(new Func1<List<GameScore>, DateToScore>() {
                            @Override
                            public DateToScore call(List<GameScore> gameScores) {
                                return new DateToScore(gameScores, Period2.DAYS, AchievementData.PointType.POINTS);
                            }
                        })
                        .subscribe(new Api.DataSubscriber<DateToScore>() {
                            @Override
                            public void onNext(DateToScore dateToScore) {
                                adapter.setItems(dateToScore.get());
                                // The bar uses the DateToScore total, and the text is then
                                // overwritten with its green total. test only writes the three
                                // values to the log.
                                setTotal(dateToScore.getTotalAll(), 0, 0, dateToScore.getTotalGreen());
                                test(dateToScore.getTotalAll(), dateToScore.getTotalGreen(), 0);
                                total.setCountText(String.valueOf(dateToScore.getTotalGreen()));
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof HttpException) {
                                    HttpException ex = (HttpException) e;
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                                } else
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            }
                        });
                break;
            case MONTH:
                // Same as DAYS, but grouped by month; this branch serves the third tab.
                Observable.just(DBController.getInstance().getAllGameScores())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.computation())
                        .map(new Func1<List<GameScore>, DateToScore>() {
                            @Override
                            public DateToScore call(List<GameScore> gameScores) {
                                return new DateToScore(gameScores, Period2.MONTH, AchievementData.PointType.POINTS);
                            }
                        })
                        .subscribe(new Api.DataSubscriber<DateToScore>() {
                            @Override
                            public void onNext(DateToScore datePos) {
                                adapter.setItems(datePos.get());
                                setTotal(datePos.getTotalAll(), 0, 0, datePos.getTotalGreen());
                                test(datePos.getTotalAll(), datePos.getTotalGreen(), 0);
                                total.setCountText(String.valueOf(datePos.getTotalGreen()));
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof HttpException) {
                                    HttpException ex = (HttpException) e;
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                                } else
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            }
                        });
                break;
        }
    }

    /**
     * Loads word counts for curPeriod2. ALL counts good, mid and bad words per list with fromDate
     * 0. DAYS and MONTH pass every stored Word to DateToWord and use the overall word count as the
     * bar length.
     */
    private void getWords2(final Period2 period2) {
        switch (period2) {
            case ALL:
                final List<AchievementData> items = new ArrayList<>();
                final int[] totalAll = {TOTAL};
                final int[] totalOrange = {TOTAL};
                final int[] totalRed = {TOTAL};
                final int[] totalGreen = {TOTAL};
                for (int i = 0; i < lists.size(); i++) {
                    AchievementData achievementData = new AchievementData(AchievementData.PointType.WORD);
                    achievementData.listID = lists.get(i).getId();
                    achievementData.title = lists.get(i).getName();
                    items.add(achievementData);
                }
                // Unlike getWords, each per-list zip here is scheduled. Results therefore arrive
                // asynchronously, and each onNext republishes all rows and the running summary;
                // rows whose list has not reported yet are not filled.
                for (int i = 0; i < items.size(); i++) {
                    final int finalI = i;
                    Api.DataSubscriber<int[]> subscriber;
                    Observable.zip(
                            Observable.just(getGoodWords(items.get(i).listID, 0)),
                            Observable.just(getMidWords(items.get(i).listID, 0)),
                            Observable.just(getBadWords(items.get(i).listID, 0)),
                            new Func3<Integer, Integer, Integer, int[]>() {
                                @Override
                                public int[] call(Integer integer, Integer integer2, Integer integer3) {
                                    return new int[]{
                                            integer,
                                            integer2,
                                            integer3
                                    };
                                }
                            }
                    ).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.computation())
                            .subscribe(subscriber = new Api.DataSubscriber<int[]>() {
                                @Override
                                public void onNext(int[] integers) {
                                    // The good count feeds both red and green, so each row shows
                                    // good words against the sum of all three counts.
                                    items.get(finalI).red = integers[0];
                                    items.get(finalI).orange = integers[1];
                                    items.get(finalI).total = integers[2] + integers[1] + integers[0];
                                    items.get(finalI).green = integers[0];
                                    totalRed[0] += integers[0];
                                    totalOrange[0] += integers[1];
                                    // The row stores all three counts as total, and the summary
                                    // adds all three counts. For example, 4 good, 3 mid and 2 bad
                                    // add 9.
                                    totalAll[0] += integers[2] + integers[1] + integers[0];
                                    totalGreen[0] += integers[0];
                                    adapter.setItems(items);
                                    // The count text shows the good-word sum. For example, lists
                                    // with (good 4, mid 3, bad 2) and (1, 0, 5) end with
                                    // setTotal2(15, 3, 5, 5), showing 5 over 15.
                                    setTotal2(totalAll[0], totalOrange[0], totalRed[0], totalRed[0]);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Each list has its own subscriber, so an error reported for
                                    // one list does not end the other lists' loads.
                                    if (e instanceof HttpException) {
                                        HttpException ex = (HttpException) e;
                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                                    } else
                                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                                }
                            });
                }
                break;
            case DAYS:
                // As in getPoints2, the word table is read on the calling thread, and DateToWord
                // is built on the main thread.
                Observable.just(DBController.getInstance().getAllFullWords())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.computation())
                        .map(new Func1<List<Word>, DateToWord>() {
                            @Override
                            public DateToWord call(List<Word> words) {
                                return new DateToWord(words, Period2.DAYS, AchievementData.PointType.WORD);
                            }
                        })
                        .subscribe(new Api.DataSubscriber<DateToWord>() {
                            @Override
                            public void onNext(DateToWord wordData) {
                                adapter.setItems(wordData.get());
                                // The bar length is the count of all words from DBController,
                                // while the text shows the green total from DateToWord.
                                setTotal(DBController.getInstance().getAllWordsCount(), 0, 0, wordData.getTotalGreen());
                                total.setCountText(String.valueOf(wordData.getTotalGreen()));
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof HttpException) {
                                    HttpException ex = (HttpException) e;
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                                } else
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            }
                        });
                break;
            case MONTH:
                // Same as DAYS, but grouped by month.
                Observable.just(DBController.getInstance().getAllFullWords())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.computation())
                        .map(new Func1<List<Word>, DateToWord>() {
                            @Override
                            public DateToWord call(List<Word> words) {
                                return new DateToWord(words, Period2.MONTH, AchievementData.PointType.WORD);
                            }
                        })
                        .subscribe(new Api.DataSubscriber<DateToWord>() {
                            @Override
                            public void onNext(DateToWord wordData) {
                                adapter.setItems(wordData.get());
                                setTotal(DBController.getInstance().getAllWordsCount(), 0, 0, wordData.getTotalGreen());
                                total.setCountText(String.valueOf(wordData.getTotalGreen()));
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof HttpException) {
                                    HttpException ex = (HttpException) e;
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                                } else
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));

                            }
                        });
                break;
        }
    }

    private void test(int totalAll, int totalGreen, int dateInSec) {
        // Writes the given values to the info log under TAG and changes nothing on screen; the
        // callers pass 0 as dateInSec.
        Log.i(TAG, "test: " + totalAll);
        Log.i(TAG, "test: " + totalGreen);
        Log.i(TAG, "test: " + dateInSec);
    }

    //============================================================= TIME =======================================================================================

    private void getTime2(final Period2 period2) {
        // Loads play time for curPeriod2. ALL gives each list its summed spent time and scales
        // every row against the longest single game in any list. DAYS and MONTH pass every
        // GameScore row to DateToTime and use the overall spent time as the bar length.
        switch (period2) {
            case ALL:
                final List<AchievementData> items = new ArrayList<>();
                final int[] totalAll = {TOTAL};
                final int[] max = {TOTAL};
                for (int i = 0; i < lists.size(); i++) {
                    AchievementData achievementData = new AchievementData(AchievementData.PointType.TIME);
                    achievementData.listID = lists.get(i).getId();
                    achievementData.title = lists.get(i).getName();
                    items.add(achievementData);
                }
                for (int i = 0; i < items.size(); i++) {
                    final int finalI = i;
                    // No schedulers here, so each zip finishes inside subscribe, and max and
                    // totalAll are final once the loop ends.
                    Observable.zip(
                            Observable.just(getMaxTimeAtGameScore(items.get(i).listID, 0)),
                            Observable.just(getTotalTimeSpentAtList(items.get(i).listID, 0)),
                            new Func2<Integer, Integer, int[]>() {
                                @Override
                                public int[] call(Integer integer, Integer integer2) {
                                    return new int[]{
                                            integer,
                                            integer2
                                    };
                                }
                            }
                    ).subscribe(new Api.DataSubscriber<int[]>() {
                        @Override
                        public void onNext(int[] integers) {
                            // integers[0] is the list's longest single game and integers[1] its
                            // total time; only the largest longest-game value over all lists is
                            // kept.
                            totalAll[0] += integers[1];
                            if (integers[0] > max[0]) {
                                max[0] = integers[0];
                            }
                            items.get(finalI).spentTime = integers[1];
                            items.get(finalI).totalTitle = integers[1];
                            items.get(finalI).green = integers[1];
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (e instanceof HttpException) {
                                HttpException ex = (HttpException) e;
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                            } else
                                EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    });
                }
                // Every row gets the same total, the longest single game, so all rows share one
                // scale. For example, list A with games of 30 and 90 and list B with one game of
                // 200 give rows of 120 and 200, both against 200, and a summary of 320.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).total = max[0];
                }
                adapter.setItems(items);
                // The summary bar is full, because green and background both equal the total time;
                // the text formats it through Utils.convertToTime.
                total.setCountText(Utils.convertToTime(totalAll[0]));
                total.setGreen(totalAll[0]);
                total.setProgressMid(0);
                total.setProgressBack(totalAll[0]);
                total.setProgress(0);
                break;
            case DAYS:
                Observable.just(DBController.getInstance().getAllGameScores())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.computation())
                        .map(new Func1<List<GameScore>, DateToTime>() {
                            @Override
                            public DateToTime call(List<GameScore> gameScores) {
                                return new DateToTime(gameScores, Period2.DAYS, AchievementData.PointType.TIME);
                            }
                        })
                        .subscribe(new Api.DataSubscriber<DateToTime>() {
                            @Override
                            public void onNext(DateToTime dateToTime) {
                                adapter.setItems(dateToTime.get());
                                // The bar length is the overall spent time from DBController and
                                // green comes from DateToTime; the text shows the DateToTime total
                                // through Utils.convertToTime.
                                setTotal(DBController.getInstance().getAllSpentTime(), 0, 0, dateToTime.getTotalGreen());
                                total.setCountText(Utils.convertToTime(dateToTime.getTotalAll()));
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof HttpException) {
                                    HttpException ex = (HttpException) e;
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                                } else
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            }
                        });
                break;
            case MONTH:
                // Same as DAYS, but grouped by month.
                Observable.just(DBController.getInstance().getAllGameScores())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.computation())
                        .map(new Func1<List<GameScore>, DateToTime>() {
                            @Override
                            public DateToTime call(List<GameScore> gameScores) {
                                return new DateToTime(gameScores, Period2.MONTH, AchievementData.PointType.TIME);
                            }
                        })
                        .subscribe(new Api.DataSubscriber<DateToTime>() {
                            @Override
                            public void onNext(DateToTime dateToTime) {
                                adapter.setItems(dateToTime.get());
                                setTotal(DBController.getInstance().getAllSpentTime(), 0, 0, dateToTime.getTotalGreen());
                                total.setCountText(Utils.convertToTime(dateToTime.getTotalAll()));
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof HttpException) {
                                    HttpException ex = (HttpException) e;
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                                } else
                                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                            }
                        });
                break;
        }
    }

    private void getTime(final int fromDate) {
        // Same per-list time calculation as the ALL branch of getTime2, except that only game
        // scores created at or after fromDate count toward the longest game and the sum.
        final List<AchievementData> items = new ArrayList<>();
        final int[] totalAll = {TOTAL};
        final int[] max = {TOTAL};
        for (int i = 0; i < lists.size(); i++) {
            AchievementData achievementData = new AchievementData(AchievementData.PointType.TIME);
            achievementData.listID = lists.get(i).getId();
            achievementData.title = lists.get(i).getName();
            items.add(achievementData);
        }
        for (int i = 0; i < items.size(); i++) {
            final int finalI = i;
            Observable.zip(
                    Observable.just(getMaxTimeAtGameScore(items.get(i).listID, fromDate)),
                    Observable.just(getTotalTimeSpentAtList(items.get(i).listID, fromDate)),
                    new Func2<Integer, Integer, int[]>() {
                        @Override
                        public int[] call(Integer integer, Integer integer2) {
                            return new int[] {
                                    integer,
                                    integer2
                            };
                        }
                    }
            ).subscribe(new Api.DataSubscriber<int[]>() {
                @Override
                public void onNext(int[] integers) {
                    totalAll[0] += integers[1];
                    if (integers[0] > max[0]) {
                        max[0] = integers[0];
                    }
                    items.get(finalI).spentTime = integers[1];
                    items.get(finalI).totalTitle = integers[1];
                    items.get(finalI).green = integers[1];
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (e instanceof HttpException) {
                        HttpException ex = (HttpException) e;
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                    } else
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            });
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).total = max[0];
        }
        adapter.setItems(items);
        total.setCountText(Utils.convertToTime(totalAll[0]));
        total.setGreen(totalAll[0]);
        total.setProgressMid(0);
        total.setProgressBack(totalAll[0]);
        total.setProgress(0);
    }

    //============================================================= POINTS =======================================================================================

    private void getPoints(final int fromDate) {
        // Builds one POINTS row per list. Only the points sum is limited to scores created at or
        // after fromDate; the score count comes from getAllScoresCountFromWordList for the whole
        // list. The zips run synchronously, so the sums are complete before setItems.
        final List<AchievementData> items = new ArrayList<>();
        final int[] totalAll = {TOTAL};
        final int[] totalGreen = {TOTAL};
        for (int i = 0; i < lists.size(); i++) {
            AchievementData achievementData = new AchievementData(AchievementData.PointType.POINTS);
            achievementData.listID = lists.get(i).getId();
            achievementData.title = lists.get(i).getName();
            items.add(achievementData);
        }
        for (int i = 0; i < items.size(); i++) {
            final int finalI = i;
            Observable.zip(
                    Observable.just(DBController.getInstance().getAllScoresCountFromWordList(items.get(i).listID)),
                    Observable.just(getGamesScores(items.get(i).listID, fromDate)),
                    new Func2<Integer, Integer, int[]>() {
                        @Override
                        public int[] call(Integer integer, Integer integer2) {
                            return new int[]{
                                    integer,
                                    integer2
                            };
                        }
                    }
            ).subscribe(new Api.DataSubscriber<int[]>() {
                @Override
                public void onNext(int[] integers) {
                    items.get(finalI).total = integers[0];
                    items.get(finalI).totalTitle = integers[0];
                    totalAll[0] += integers[0];
                    items.get(finalI).green = integers[1];
                    totalGreen[0] += integers[1];
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (e instanceof HttpException) {
                        HttpException ex = (HttpException) e;
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(ex.message(), ex.code()));
                    } else
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            });
        }
        adapter.setItems(items);
        // totalAll becomes the count text and the points sum becomes green; for example, counts 3
        // and 5 with points 40 and 60 show 8.
        setTotal(totalAll[0], 0, 0, totalGreen[0]);
    }

    private int getBadWords(int listId, int fromDate) {
        // Counts the list's words scoring below MID, whatever their known date; scores of 20, 49
        // and 50 give 2.
        int bad = 0;
        List<Word> words = DBController.getInstance().getWords(listId);
        for (int k = 0; k < words.size(); k++) {
            if (words.get(k).getScore() < MID) {
                bad++;
            }
        }
        return bad;
    }

    private int getGoodWords(int listId, int fromDate) {
        // Counts words scoring at least GOOD whose known date is at or after fromDate. Each call
        // reads the list's words from DBController again, so one row costs three reads.
        int good = 0;
        List<Word> words = DBController.getInstance().getWords(listId);
        for (int k = 0; k < words.size(); k++) {
            if (words.get(k).getScore() >= GOOD && words.get(k).getKnown_date() >= fromDate) {
                good++;
            }
        }
        return good;
    }

    private int getMidWords(int listId, int fromDate) {
        // Counts words with a score from 50 up to 99 whose known date is at or after fromDate;
        // with scores of 49, 50, 99 and 100, only 50 and 99 count.
        int mid = 0;
        List<Word> words = DBController.getInstance().getWords(listId);
        for (int k = 0; k < words.size(); k++) {
            if (words.get(k).getScore() < GOOD && words.get(k).getScore() >= MID && words.get(k).getKnown_date() >= fromDate) {
                mid++;
            }
        }
        return mid;
    }

    private int getGamesScores(int listId, int fromDate) {
        // Sums the parsed points of the list's GameScore rows created at or after fromDate, and
        // returns 0 for a list with no qualifying scores.
        int points = 0;
        List<GameScore> scores = DBController.getInstance().getScores(listId);
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i).getCreation_date() >= fromDate) {
                points += parseScores(scores.get(i).getScores());
            }
        }
        return points;
    }

    private int getMaxTimeAtGameScore(int listId, int fromDate) {
        // Starts at 0, so a list with no qualifying scores, or only zero times, gives 0; for
        // example, times of 30 and 90 give 90.
        int max = 0;
        List<GameScore> scores = DBController.getInstance().getScores(listId);
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i).getCreation_date() >= fromDate && scores.get(i).getSpent_time() > max) {
                max = scores.get(i).getSpent_time();
            }
        }
        return max;
    }

    private int getTotalTimeSpentAtList(int listId, int fromDate) {
        // Adds the spent time of every score created at or after fromDate; for example, 30 and 90
        // give 120.
        int sum = 0;
        List<GameScore> scores = DBController.getInstance().getScores(listId);
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i).getCreation_date() >= fromDate) {
                sum += scores.get(i).getSpent_time();
            }
        }
        return sum;
    }

    private int parseScores(String scores) {
        // Scores are stored as comma-separated integers that are summed here: "10,20,5" gives 35,
        // and "10,20," gives 30 because split drops trailing empty pieces. A piece with spaces or
        // letters, or an empty middle piece as in "10,,5", makes Integer.parseInt throw
        // NumberFormatException, which is not caught.
        if (scores == null) {
            Log.i(TAG, "parseScores: scores null");
            return 0;
        }
        int value = 0;
        String split[] = scores.split(",");
        for (int i = 0; i < split.length; i++) {
            int number = Integer.parseInt(split[i]);
            value += number;
        }
        return value;
    }

    /**
     * Get the start of the period in seconds
     *
     * @param period Time period
     * @return period start in seconds, 0 for the whole time
     */
    private int getPeriod(Period period) {
        // Starts from the current moment on each call. MONTH moves to midnight on the first day of
        // the current month in the default time zone. YEAR only sets day of year 1, so the hour,
        // minute and second stay those of the current moment. The millisecond value is divided by
        // 1000 and narrowed to int.
        initCalendar();
        int periodSeconds;
        switch (period) {
            case ALL:
                periodSeconds = 0;
                break;
            case MONTH:
                // Resets the time of day to 00:00:00.000 before moving to day 1, so the result is
                // the very start of the month.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.clear(Calendar.MINUTE);
                calendar.clear(Calendar.SECOND);
                calendar.clear(Calendar.MILLISECOND);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                periodSeconds = (int) (calendar.getTimeInMillis() / 1000L);
                break;
            case YEAR:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                periodSeconds = (int) (calendar.getTimeInMillis() / 1000L);
                break;
            default:
                periodSeconds = 0;
        }
        return periodSeconds;
    }
}
