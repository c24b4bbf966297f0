/*
 * Fills one group row for a teacher with the group's name, student count, cover picture, a badge
 * count from StickerManager, and a target line counting students who reached the goal on one of
 * the group's word lists. setData drives everything. It picks the word list through getData, and
 * getData2 then zips three server requests. makeData pairs each student with a Result, and
 * getWordsComplete3 counts those that pass isComplete3 before setTarget writes the label and bar.
 * The view fields are assigned in build, so setData depends on build having run first. Both
 * subscriptions are cancelled on each rebind.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func3;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.StickerManager;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.GroupResults;
import su.priritia.linguacloud.model.GroupsLists;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.NotificationResponse;
import su.priritia.linguacloud.model.Result;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.network.Api;

public class TeacherGroupView extends CustomListItemView<Group> {
    private static final String TAG = TeacherGroupView.class.getSimpleName();

    public TeacherGroupView(@NonNull Context context) {
        this(context, null);
    }

    public TeacherGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeacherGroupView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView title;
    private TextView students;
    private TextView target;
    private SelectableRoundedImageView image;
    private ProgressLinearView progress;
    private FrameLayout checked;
    private CheckBox checkBox;
    private ConstraintLayout root;
    private OrangeStickerView orangeSticker;
    /**
     * Kept so a rebind can cancel the earlier badge listener before creating a new one. Otherwise
     * the old listener, which captured the previous group, would keep writing that group's count
     * into the reused badge view.
     */
    private Subscription stickerSubscription;
    /**
     * Assigned only when the group has at least one word list. setData unsubscribes it before each
     * rebind so that results for the previous group never reach setTarget.
     */
    private Subscription dataSubscription;

    @Override
    public void setData(Group model) {
        title.setText(model.getName());
        setStudentsCount(model.getStudents());
        if (dataSubscription != null) dataSubscription.unsubscribe();
        getData(model.getGroupId());
        checked.setVisibility(GONE);
        // The badge shows how many entries StickerManager returns for this group id under
        // TEACHER_GROUP with 0 as the second argument. It is set immediately from the current
        // state and then refreshed on every checkObs emission.
        orangeSticker.setData(StickerManager.getFor(model.getGroupId(), 0, StickerManager.State.TEACHER_GROUP).size());
        if (stickerSubscription != null) stickerSubscription.unsubscribe();
        // observeOn moves delivery to the main thread because onNext writes to the badge view.
        stickerSubscription = StickerManager.checkObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Api.DataSubscriber<NotificationResponse>() {
                    @Override
                    public void onNext(NotificationResponse notificationResponse) {
                        orangeSticker.setData(StickerManager.getFor(model.getGroupId(), 0, StickerManager.State.TEACHER_GROUP).size());
                    }

                    @Override
                    public void onError(Throwable error) {
                        // After the base handling, the failure is posted as a sticky
                        // ErrorDialogEvent, which EventBus keeps for subscribers that register
                        // later. When the server answered with an HTTP error, the event carries
                        // that error's message and status code; otherwise it carries the exception
                        // message.
                        super.onError(error);
                        if (error instanceof HttpException) {
                            HttpException exception = (HttpException) error;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(error.getMessage()));
                        }
                    }
                });

        Utils.loadImage(getContext(), model.getPicture(), image, R.drawable.cover_default);
    }

    /**
     * Reads a copy of the group's word lists from the local database and reverses it, so index 0
     * is the last list in stored order, and only that list's results are loaded. With no lists,
     * the line shows 0/0 at once and no request is sent.
     */
    private void getData(int groupId) {
        List<WordList> list = DBController.getInstance().getWordListsForGroupCopy(groupId);
        Collections.reverse(list);

        if (list.size() > 0) {
            WordList model = list.get(0);
            getData2(model);
            return;
        }

        setTarget(0, 0);
    }

    private void getData2(WordList model) {
        // zip emits only after all three requests have each emitted, combining one item from each.
        // If any request fails, onError runs instead and setTarget is not called, so the label
        // keeps its previous text.
        dataSubscription = Observable.zip(Api.Request.getGroupResults(model.get_id()),
                Api.Request.getGroupLists(model.getGroup_id()),
                Api.Request.getStudentsForGroup(model.getGroup_id()),
                new Func3<GroupResults, GroupsLists, Map<Integer, List>, Container2<Integer, List<Result>>>() {
                    @Override
                    public Container2<Integer, List<Result>> call(GroupResults groupResults, GroupsLists groupsLists, Map<Integer, List> integerListMap) {
                        // The goal percent comes from the entry in the group's lists whose id
                        // matches this word list. If the lookup or the read throws, the pass is
                        // rebuilt with a goal of 100, so a student then counts as complete only by
                        // knowing every word or by reaching 100 percent.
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
                        // The later count does not depend on order; the sort only arranges obj2.
                        Collections.sort(integerListContainer2.obj2, new Result.StudiedWordsComparator());
                        return integerListContainer2;
                    }
                })
                .subscribe(new Api.DataSubscriber<Container2<Integer, List<Result>>>() {
                    @Override
                    public void onNext(Container2<Integer, List<Result>> integerListContainer2) {
                        getWordsComplete3(integerListContainer2.obj2, integerListContainer2.obj1);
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
     * Students are read from the map under key 1. Each student is paired with the server result
     * that has the same userId, or with a new Result whose wordsCount is the largest among all
     * results. For example, results of 20 and 30 words give a student without a result wordsCount
     * 30. Every returned result gets the largest time as maxTime and the goal as purpose. If
     * results is null, the list stays empty but the container still holds the student count.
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
     * Linear search that returns the first result with this userId. The matching server object
     * itself is updated with the profile, not a copy.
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
     * Same count as getWordsComplete3, but the total shown is the number of results rather than
     * the group's student count.
     */
    private void getWordsComplete2(List<Result> results) {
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
        setTarget(complete, results.size());
    }

    /**
     * count is the student count from makeData, so when results was null the line reads 0/count.
     */
    private void getWordsComplete3(List<Result> results, int count) {
        int complete = 0;
        for (int i = 0; i < results.size(); i++) {
            Result result = results.get(i);
            // A result whose check throws is counted as not complete, and the loop goes on to the
            // next one.
            try {
                if (isComplete3(result)) {
                    complete++;
                }
            } catch (Exception e) {
            }
        }
        setTarget(complete, count);
    }

    /**
     * Complete when known plus previously known words equal wordsCount exactly, or when the score
     * percentage reaches the goal. The first check also means calcPercentage never sees a zero
     * divisor in that case.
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
     * The *100 in the divisor and the outer *100 cancel, so the result is points divided by the
     * words still left, truncated toward zero. Example: points 150, wordsCount 10, knownWords 2
     * and oldKnownWords 1 leave 7 words, and 150/7 gives 21.
     */
    private int calcPercentage(Result result) {
        return Double.valueOf((double) result.points / ((double) (result.wordsCount - result.knownWords - result.oldKnownWords) * 100)
                * 100).intValue();
    }

    /**
     * Loads the students, the results for this list and the matching list entry. It stores the
     * results in model.gr and the goal percent in model.purpose, then hands the model to calcRes.
     */
    private void calcRes3(WordList model) {
        Observable.zip(Api.Request.getStudentsForGroup(model.getGroup_id()),
                Api.Request.getGroupResults(model.get_id()),
                Api.Request.getGroupLists(model.getGroup_id()).map(new Func1<GroupsLists, Lists>() {
                    @Override
                    public Lists call(GroupsLists groupsLists) {
                        return Utils.findList(groupsLists.lists, model.get_id());
                    }
                }), new Func3<Map<Integer, List>, GroupResults, Lists, Container2<GroupResults, Lists>>() {
                    @Override
                    public Container2<GroupResults, Lists> call(Map<Integer, List> integerListMap, GroupResults groupResults, Lists lists) {
                        return new Container2<>(groupResults, lists);
                    }
                }).subscribe(new Api.DataSubscriber<Container2<GroupResults, Lists>>() {
            @Override
            public void onNext(Container2<GroupResults, Lists> groupResultsListsContainer2) {
                model.gr = groupResultsListsContainer2.obj1;
                model.purpose = groupResultsListsContainer2.obj2.getPurposePercent();
                calcRes(model);
            }
        });
    }

    /**
     * Counts results whose old known, studied and known words together reach model.purpose in
     * integer percent. For example, 3 + 4 + 3 of 20 words gives 1000/20 = 50. A wordsCount of 0
     * throws ArithmeticException, and that result is skipped. A null gr or results ends the loop
     * and keeps the count reached so far. The total is the size of the Controller's student list.
     */
    private void calcRes(WordList model) {
        List<UserProfile> students = Controller.getInstance().getStudentList();
        int students_count = students == null ? 0 : Controller.getInstance().getStudentList().size();
        int complete = 0;
        int p;

        try {
            for (int i = 0; i < model.gr.results.size(); i++) {
                Result r = model.gr.results.get(i);
                try {
                    p = (r.oldKnownWords + r.studiedWords + r.knownWords) * 100 / r.wordsCount;
                    if (p >= model.purpose) {
                        complete++;
                    }
                } catch (ArithmeticException e) {
                }
            }
        } catch (NullPointerException e) {

        }
        setTarget(complete, students_count);
    }

    private void clearProgress() {
        target.setText("");
        progress.setData(0, 0, 0);
    }

    /**
     * The total goes in the bar's first slot and the completed count in the second. The label is
     * the target string followed by count/max, for example 3/12.
     */
    private void setTarget(int count, int max) {
        progress.setData(max, count, 0);

        String words = getResources().getString(R.string.target);
        target.setText(words + " " + count + "/" + max);
    }

    /**
     * The count both chooses the plural form and fills the format argument.
     */
    private void setStudentsCount(int students) {
        this.students.setText(getResources().getQuantityString(R.plurals.students_plurals, students, students));
    }

    /**
     * Binds the layout's views into the fields used by setData and the helpers. The selection
     * frame starts hidden, and among the shown methods only setEditMode makes it visible.
     */
    @Override
    protected void build(FrameLayout layout) {
        title = layout.findViewById(R.id.tvTitle);
        students = layout.findViewById(R.id.tvStudents);
        target = layout.findViewById(R.id.tvTarget);
        image = layout.findViewById(R.id.image);
        progress = layout.findViewById(R.id.progress);
        checked = layout.findViewById(R.id.frameChecked);
        checkBox = layout.findViewById(R.id.checkBox);
        root = layout.findViewById(R.id.clRoot);
        orangeSticker = layout.findViewById(R.id.orangeSticker);

        checked.setVisibility(GONE);
    }

    public void setEditMode(){
        checked.setVisibility(VISIBLE);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_teacher_group;
    }
}
