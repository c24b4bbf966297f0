/*
 * Fills one word list row with its cover, name, a position number padded to two digits, a sync
 * frame, and a learned line counting students who reached the list's goal. setData records the
 * list id in lastWordListId, then starts setLock and getData2. Both are asynchronous, and their
 * callbacks act only while that id still matches, so a row rebound to another list ignores late
 * results for the earlier one. getData2 zips three server calls, makeData pairs each student with
 * a Result, and getWordsComplete3 counts finished students for setProgress. setLock polls the
 * local database every 15 seconds until the stored update timestamp grows.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.database.transaction.WordListTransaction;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.GroupResults;
import su.priritia.linguacloud.model.GroupsLists;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.Result;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.network.LambdaObserver;

public class TeacherWordListView extends CustomListItemView<WordList> {
    private static final String TAG = TeacherWordListView.class.getSimpleName();

    public TeacherWordListView(@NonNull Context context) {
        this(context, null);
    }

    public TeacherWordListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeacherWordListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private SelectableRoundedImageView image;
    private TextView title;
    private TextView target;
    private ProgressLinearView progress;
    private FrameLayout frameSync;
    private TextView tvPremiumNumber, tvPremium;
    /**
     * Id of the list most recently passed to setData with a non-null model. Callbacks compare
     * against it and drop their result once the row shows a different list. It is protected, so
     * subclasses can read or set it.
     */
    protected int lastWordListId;
    /**
     * The pending 15-second timer of the lock poll. postLockCheck cancels it before creating a new
     * one, so each row has at most one timer waiting.
     */
    private Subscription lockCheck;

    /**
     * Both branches need a non-null model; a null model leaves the row and lastWordListId
     * unchanged.
     */
    @Override
    public void setData(WordList model) {
        if (model != null) {
            lastWordListId = model.getId();
            Utils.loadImage(getContext(), model.getCover_image_url(), image, R.drawable.cover_default);
            title.setText(model.getName());

            setNumber(model.position);
            setLock(model);
        }
        // getData2 starts after lastWordListId is set, so its onNext guard matches this binding.
        // Its subscription is not stored, and a later rebind relies on that guard rather than
        // cancelling it.
        if (model != null) {
            getData2(model);
        }
    }

    /**
     * Shows the sync frame while the list is not updated and starts polling. When polling finds a
     * newer timestamp, it calls setLock again with the same object, which re-checks isUpdated
     * against the refreshed value and either hides the frame or polls again.
     */
    private void setLock(WordList wl) {
        if (wl.isUpdated()) {
            frameSync.setVisibility(GONE);
        } else {
            frameSync.setVisibility(VISIBLE);

            postLockCheck(wl, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    setLock(wl);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    // Re-checks the stored list every 15 seconds until it has been updated.
    private void postLockCheck(final WordList wl, final Function0<Unit> onUnlock) {
        // Cancelling first keeps rapid rebinds from piling up timers for lists the row no longer
        // shows.
        if (lockCheck != null) {
            lockCheck.unsubscribe();
        }
        // The timer fires once, after 15 seconds, and its callback arrives on the main thread.
        // Repeated checks come from postLockCheck calling itself, not from a repeating timer.
        lockCheck = Observable.timer(15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaObserver<Long>(new Function1<Long, Unit>() {
                    @Override
                    public Unit invoke(Long aLong) {
                        WordListTransaction.getWordList(wl.getId()).subscribe(new LambdaObserver<>(new Function1<WordList, Unit>() {
                            @Override
                            public Unit invoke(WordList wordList) {
                                // The newer timestamp is copied into wl before onUnlock runs. If
                                // the row has since been bound to another list, polling ends
                                // without touching the views. While the stored timestamp has not
                                // grown and the row still shows this list, another 15-second
                                // check is scheduled.
                                if (wordList.getUpdated() > wl.getUpdated()) {
                                    wl.setUpdated(wordList.getUpdated());
                                    if (lastWordListId == wl.getId()) {
                                        onUnlock.invoke();
                                    }
                                } else if (lastWordListId == wl.getId()) {
                                    postLockCheck(wl, onUnlock);
                                }
                                return Unit.INSTANCE;
                            }
                        }));
                        return Unit.INSTANCE;
                    }
                }));
    }

    /**
     * Asks the premium checker about the list this one was copied from, and shows the premium
     * label when the pair's first flag is true.
     */
    private void checkPremium(final WordList model) {
        Controller.getInstance()
                .getPremiumChecker()
                .checkPremiumById(getContext(), model.getCopy_of())
                .subscribe(new LambdaObserver<>(new Function1<Pair<Boolean, Boolean>, Unit>() {
                    @Override
                    public Unit invoke(Pair<Boolean, Boolean> pair) {
                        if (pair.getFirst()) {
                            showPremium(true);
                        } else {
                            showPremium(false);
                        }
                        return Unit.INSTANCE;
                    }
                }));
    }

    private void showPremium(boolean show) {
        tvPremium.setVisibility(show ? VISIBLE : GONE);
    }

    private void setNumber(int number) {
        // Uses the Russian locale with at least two integer digits, so position 5 shows as 05 and
        // 12 stays 12; larger values follow that locale's grouping.
        NumberFormat nf = NumberFormat.getInstance(new Locale("ru"));
        nf.setMinimumIntegerDigits(2);
        tvPremiumNumber.setText(nf.format(number));
    }

    /**
     * Waits for this list's results, the group's lists and the group's students, and builds one
     * Result per student using the list's goal percent, or 100 if the lookup throws. It then sorts
     * them by StudiedWordsComparator. On failure, a sticky ErrorDialogEvent is posted and the
     * label is left unchanged.
     */
    private void getData2(WordList model) {
        Observable.zip(Api.Request.getGroupResults(model.get_id()),
                Api.Request.getGroupLists(model.getGroup_id()),
                Api.Request.getStudentsForGroup(model.getGroup_id()),
                new Func3<GroupResults, GroupsLists, Map<Integer, List>, Container2<Integer, List<Result>>>() {
                    @Override
                    public Container2<Integer, List<Result>> call(GroupResults groupResults, GroupsLists groupsLists, Map<Integer, List> integerListMap) {
                        try {
                            Lists list = Utils.findList(groupsLists.lists, model.get_id());
                            int purpose = list.getPurposePercent();
                            Container2<Integer, List<Result>> container = makeData(groupResults, groupsLists, integerListMap, purpose);
                            return container;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return makeData(groupResults, groupsLists, integerListMap, 100);
                        }
                    }
                })
                .map(new Func1<Container2<Integer, List<Result>>, Container2<Integer, List<Result>>>() {
                    @Override
                    public Container2<Integer, List<Result>> call(Container2<Integer, List<Result>> integerListContainer2) {
                        Collections.sort(integerListContainer2.obj2, new Result.StudiedWordsComparator());
                        return integerListContainer2;
                    }
                })
                .subscribe(new Api.DataSubscriber<Container2<Integer, List<Result>>>() {
                    @Override
                    public void onNext(Container2<Integer, List<Result>> integerListContainer2) {
                        // Drops the result if the row has since been bound to another list,
                        // because this subscription is never cancelled.
                        if (lastWordListId == model.getId()) {
                            getWordsComplete3(integerListContainer2.obj2, integerListContainer2.obj1);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        if (error instanceof HttpException) {
                            HttpException exception = (HttpException) error;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(error.getMessage()));
                        }
                    }
                });
    }

    /**
     * Students are read from the map under key 1. Each gets the server result with its userId,
     * with the profile attached, or a new Result carrying the largest wordsCount among the results
     * and the goal percent. For example, results of 15 and 25 words give a student without a
     * result wordsCount 25. Every returned result gets the largest time as maxTime. If results is
     * null, the list stays empty while the count is still the number of students.
     */
    private Container2<Integer, List<Result>> makeData(GroupResults groupResults, GroupsLists groupsLists, Map<Integer, List> integerListMap, int purpose) {
        List studentList = integerListMap.get(1);
        List<Result> results = groupResults.results;
        List<Result> studentResults = new ArrayList<Result>(studentList.size());
        if (results != null) {
            int maxTime = 0;
            int maxWordsCount = 0;
            for (int i = 0; i < results.size(); i++) {
                Result result = results.get(i);
                result.purpose = purpose;
                if (result.time > maxTime)
                    maxTime = result.time;
                if (result.wordsCount > maxWordsCount) {
                    maxWordsCount = result.wordsCount;
                }
            }
            for (int i = 0; i < studentList.size(); i++) {
                UserProfile profile = (UserProfile) studentList.get(i);
                Result result = findResult(profile, results, maxWordsCount, purpose);
                studentResults.add(result);
            }
            for (int i = 0; i < studentResults.size(); i++) {
                studentResults.get(i).maxTime = maxTime;
            }
        }
        return new Container2<>(studentList.size(), studentResults);
    }

    /**
     * First match by userId wins. The server object is updated in place with the profile before it
     * is returned.
     */
    private Result findResult(UserProfile profile, List<Result> results, int maxWordsCount, int purpose) {
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).userId == profile.userId) {
                results.get(i).user = profile;
                return results.get(i);
            }
        }
        Result newResult = new Result();
        newResult.userId = profile.userId;
        newResult.user = profile;
        newResult.wordsCount = maxWordsCount;
        newResult.purpose = purpose;
        return newResult;
    }

    /**
     * A result whose check throws counts as not complete. The maximum passed on is the student
     * count, not the size of results.
     */
    private void getWordsComplete3(List<Result> results, int count) {
        int complete = 0;
        for (int i = 0; i < results.size(); i++) {
            Result result = results.get(i);
            try {
                if (isComplete3(result)) {
                    complete++;
                }
            } catch (Exception e) {
            }
        }
        setProgress(count, complete);
    }

    /**
     * Complete when known and previously known words add up to wordsCount exactly, which also
     * keeps the divisor below from being zero, or when the score percentage reaches purpose.
     */
    private boolean isComplete3(Result result) {
        if (result.knownWords + result.oldKnownWords == result.wordsCount) {
            return true;
        }
        int p = calcPercentage(result);
        if (p >= result.purpose) {
            return true;
        }
        return false;
    }

    /**
     * Reduces to points divided by the words still left, truncated toward zero. For example,
     * points 90 with 20 words, 4 known and 1 old known leave 15, giving 90/15 = 6.
     */
    private int calcPercentage(Result result) {
        return Double.valueOf((double) result.points / ((double) (result.wordsCount - result.knownWords - result.oldKnownWords) * 100)
                * 100).intValue();
    }

    /**
     * The label is the learned string followed by current/max. Until every student is done, the
     * count goes in the bar's third slot with 0 in the second; once current equals max it moves to
     * the second slot. Example: 3 of 5 gives setData(5, 0, 3), 5 of 5 gives setData(5, 5, 0), and
     * 0 of 0 also takes the second form.
     */
    private void setProgress(int max, int current) {
        String words = getResources().getString(R.string.learned);
        target.setText(words + " " + current + "/" + max);
        if (current != max) {
            progress.setData(max, 0, current);
        } else {
            progress.setData(max, current, 0);
        }
    }

    /**
     * Binds the layout's views. setData and the async callbacks write to these fields, so build
     * must run before setData.
     */
    @Override
    protected void build(FrameLayout layout) {
        image = layout.findViewById(R.id.image);
        title = layout.findViewById(R.id.tvTitle);
        target = layout.findViewById(R.id.tvTarget);
        progress = layout.findViewById(R.id.progress);
        frameSync = layout.findViewById(R.id.frameSync);
        tvPremiumNumber = layout.findViewById(R.id.tvPremiumNumber);
        tvPremium = layout.findViewById(R.id.tvPremium);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_list_in_group;
    }
}
