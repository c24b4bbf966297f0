/*
 * A group row that shows a title, a teacher, a sticker count and a cover, and also computes study
 * progress for one of the group's word lists. setData fills the fixed parts, then getData reads
 * lists and words from the local database at once. setProgress2 writes the known/all target line
 * right away. setProgress3 works out a score total and starts a network request, and its result
 * decides how calcProgress splits the progress bar. bindCount works as a bind generation, so a
 * response that arrives after the row was rebound is dropped.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.functions.Func1;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.StickerManager;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.GroupsLists;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.network.Api;

public class StudentGroupView extends CustomListItemView<Group> {
    private static final String TAG = StudentGroupView.class.getSimpleName();
    private SelectableRoundedImageView image;
    private ConstraintLayout root;
    private TextView teacher;
    private ProgressLinearView progress;
    private FrameLayout checked;
    private CheckBox checkBox;
    private TextView title;
    private TextView target;
    private OrangeStickerView sticker;
    /**
     * Increased on each setData; getPurpose saves a copy before its request and compares the two
     * when the answer arrives.
     */
    private int bindCount;

    public StudentGroupView(@NonNull Context context) {
        this(context, null);
    }

    public StudentGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentGroupView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_student_group;
    }

    @Override
    protected void build(FrameLayout root) {
        title = (TextView) root.findViewById(R.id.tvTitle);
        teacher = (TextView) root.findViewById(R.id.tvTeacher);
        target = (TextView) root.findViewById(R.id.tvTarget);
        image = (SelectableRoundedImageView) root.findViewById(R.id.image);
        progress = (ProgressLinearView) root.findViewById(R.id.progress);
        checked = (FrameLayout) root.findViewById(R.id.frameChecked);
        checkBox = (CheckBox) root.findViewById(R.id.checkBox);
        this.root = (ConstraintLayout) root.findViewById(R.id.clRoot);
        sticker = (OrangeStickerView) root.findViewById(R.id.orangeSticker);
        this.checked.setVisibility(GONE);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        root.setOnClickListener(l);
    }

    @Override
    public void setData(final Group data) {
        title.setText(data.getName());
        setTeacherName(data.getOwnerName());
        // Hidden again on every bind, so call setEditMode after setData to keep the overlay on a
        // recycled row.
        checked.setVisibility(GONE);

        sticker.setData(
                StickerManager.getFor(data.getGroupId(), 0, StickerManager.State.GROUP).size()
        );

        Utils.loadImage(getContext(), data.getPicture(),
                image, R.drawable.cover_default);
        // Increased before getData, whose request saves the new value; any request still pending
        // from an earlier bind is then ignored.
        bindCount++;
        getData(data.getGroupId());
    }


    private void getData(final int groupId) {
        // The list is reversed and index 0 is taken, so the last list in database order is used.
        // With no lists the target reads 0/0, and the progress bar is left unchanged.
        List<WordList> list = DBController.getInstance().getWordListsForGroupCopy(groupId);
        Collections.reverse(list);
        if (list.size() > 0) {
            List<Word> words = NotMainRealm.getWordsCopy(list.get(0).getId());
            setProgress3(list.get(0), words);
            setProgress2(words);
        } else {
            setTarget(0, 0);
        }
    }

    private void setProgress3(final WordList wordList, List<Word> words) {
        final int[] transeted = {0};
        int sum = 0;
        for (int j = 0; j < words.size(); j++) {
            Word word = words.get(j);

            // A word adds to sum when it is not marked known or has a known date, and its combined
            // score is above zero. For example, scores 60 and 20 on an unknown word add 80, while
            // a known word with no date adds nothing.
            if (word.getKnown() == 0 || word.getKnown_date() > 0)
                if (word.getScore() + word.getMydict_score() > 0) {
                    sum += word.getScore() + word.getMydict_score();
                }
        }

        List<WordWithTranslate> wordWithTranslates = new ArrayList<>(words.size() * 2);

        for (int j = 0; j < words.size(); j++) {
            wordWithTranslates.add(new WordWithTranslate(words.get(j)));
        }

        // Counts words by WordWithTranslate state code. The total leaves out words in states 3011
        // and 3013: for 10 words with two in 3011 and one in 3013, the count is 7 and the total is
        // 700.
        final int learned = calcCategory2(3010, wordWithTranslates);
        transeted[0] = words.size()
                - calcCategory2(3011, wordWithTranslates)
                - calcCategory2(3013, wordWithTranslates);
        final int finalSum = sum;
        double t = (double) transeted[0];
        // maximum reachable score: 100 points per counted word
        double tran = t * 100;
        int fi = (int) tran;
        final int finalFi = fi;
        getPurpose(wordList, finalFi, finalSum, learned);
    }

    protected int calcCategory2(int cat, List<WordWithTranslate> words) {
        List<WordWithTranslate> list = new ArrayList<>();

        for (WordWithTranslate item : words) {
            if (item.state == cat) {
                list.add(item);
            }
        }

        return list.size();
    }

    private void getPurpose(final WordList wl, final int total, final int score, final int categ) {
        // The bind generation when the request starts; onNext compares it with bindCount, so a row
        // rebound to another group ignores this answer.
        final int bind = bindCount;
        Api.Request.getGroupLists(wl.getGroup_id())
                .map(new Func1<GroupsLists, Lists>() {
                    @Override
                    public Lists call(GroupsLists groupsLists) {
                        // Picks, from the group's lists returned by the server, the list that this
                        // local copy was made from, matched through getCopy_of.
                        return Utils.findList(groupsLists.lists, wl.getCopy_of());
                    }
                })
                .subscribe(new Api.DataSubscriber<Lists>() {
                    @Override
                    public void onNext(Lists lists) {
                        if (bind != bindCount) return;
                        int percent = lists.getPurposePercent();
                        calcProgress(total, score, percent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the base subscriber's handling, an HTTP failure posts a sticky
                        // ErrorDialogEvent with its status message and code; any other failure
                        // posts one with the exception message.
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException cause = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(
                                    cause.message(), cause.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(
                                    e.getMessage()));
                        }
                    }
                });
    }

    /**
     * general is the list's goal percent, and the check uses integer math. With total 700, score
     * 350 and general 40, 35000/700 = 50 >= 40, so the bar gets setData(700, 350, 0); with general
     * 60 it gets setData(700, 0, 350). A total of 0 throws ArithmeticException, which is caught
     * and leaves the starting value.
     */
    private void calcProgress(int total, int score, int general) {
        // if the percentage cannot be computed, a positive goal counts as not reached
        boolean reached = general <= 0;
        try {
            reached = score * 100 / total >= general;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the catch, so the bar is updated on every path;
            // only the position of score changes, from the second argument to the third.
            if (reached) {
                progress.setData(total, score, 0);
            } else {
                progress.setData(total, 0, score);
            }
        }
    }


    /**
     * Sorts each word by its combined score. A score of 100 or more with a known date counts as
     * known. Scores of 50 to 99 count as half-learned and scores under 50 as not known, but only
     * when getKnown is 0. Words that fit no group are left out of all: sums 120 (dated), 70 and
     * 10, plus a known word at 30, give 1/3.
     */
    private void setProgress2(List<Word> words) {
        int i;
        int all = 0;
        int notknown = 0;
        int known = 0;
        int halflearned = 0;

        for (i = 0; i < words.size(); i++) {
            Word word = words.get(i);

            if (word.getScore() + word.getMydict_score() >= 100)
                if (word.getKnown_date() > 0) known++;

            if (word.getScore() + word.getMydict_score() >= 50 && word.getScore() + word.getMydict_score() < 100)
                if (word.getKnown() == 0) halflearned++;

            if (word.getScore() + word.getMydict_score() < 50)
                if (word.getKnown() == 0) notknown++;
        }

        all = known + halflearned + notknown;

        setTarget(known, all);
    }

    /**
     * The target label, a space, then known/all, for example 1/3.
     */
    private void setTarget(int known, int all) {
        String result;

        String string1 = getResources().getString(R.string.target);
        String string2 = known + "/" + all;

        result = string1 + " " + string2;

        target.setText(result);
    }

    private void setTeacherName(String name) {
        String result;

        String string1 = getResources().getString(R.string.teacher);
        String string2 = name;

        result = string1 + " " + string2;

        teacher.setText(result);
    }

    /**
     * Only shows the overlay; the next setData hides it again.
     */
    public void setEditMode() {
        checked.setVisibility(VISIBLE);
    }
}
