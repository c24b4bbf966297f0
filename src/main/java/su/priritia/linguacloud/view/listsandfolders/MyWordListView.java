/*
 * Binds a WordList to a list row that shows its cover, name, two-digit position, word counts, an
 * average score percentage, a progress bar, a sync overlay, a premium badge and an edit-mode
 * checkbox. build caches the child views, and setData records the list as lastData and
 * lastWordListId before filling them. The words, the premium status and the cover are loaded
 * through observers, so those parts fill in later. update and updateNumber rebind from lastData,
 * and the lock methods poll the stored list every 15 seconds until its updated value grows.
 */
package su.priritia.linguacloud.view.listsandfolders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rx.Observable;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.database.transaction.WordListTransaction;
import su.priritia.linguacloud.database.transaction.WordsTransaction;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.ProgressLinearView;

public abstract class MyWordListView extends CustomListItemView<WordList> {
    private static final String TAG = "MyWordListView";
    protected ImageView ivCover;
    protected TextView tvName;
    protected ProgressLinearView progressWords;
    protected TextView tvWordsCount;
    protected TextView tvPointsCount;
    protected View vgBackground;
    protected View checkBackground;
    protected CheckBox checkBox;
    protected FrameLayout frameSync;
    private ImageView ivCrown;
    private LinearLayout llPremium;
    private TextView tvPremium;
    private TextView tvPremiumNumber;
    /**
     * Holds the list most recently passed to setData; update and updateNumber rebind from it and
     * do nothing while it is null.
     */
    @Nullable
    protected WordList lastData;
    /**
     * postLockCheck compares against this id, so a poll started for an earlier list does not act
     * on a row that now shows another one.
     */
    protected int lastWordListId;

    public MyWordListView(@NonNull Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // vgBackground is assigned in build, so this needs build to have run first.
        vgBackground.setOnClickListener(l);
    }


    @Override
    protected void build(FrameLayout layout) {

        ivCover = layout.findViewById(R.id.ivCover);
        tvName = layout.findViewById(R.id.tvName);
        progressWords = layout.findViewById(R.id.progressWords);
        tvWordsCount = layout.findViewById(R.id.tvWordsCount);
        tvPointsCount = layout.findViewById(R.id.tvPointsCount);
        vgBackground = layout.findViewById(R.id.vgBackground);

        checkBackground = layout.findViewById(R.id.checkBackground);
        checkBox = layout.findViewById(R.id.checkBox);
        // Toggling the box here fires the listener set in setData, which writes the choice to the
        // bound list.
        checkBackground.setOnClickListener(view -> {
            checkBox.setChecked(!checkBox.isChecked());
        });
        checkBackground.setVisibility(View.GONE);

        frameSync = layout.findViewById(R.id.frameSync);

        llPremium = findViewById(R.id.llPremium);
        ivCrown = findViewById(R.id.ivCrown);
        tvPremium = findViewById(R.id.tvPremium);
        tvPremiumNumber = findViewById(R.id.tvPremiumNumber);
    }


    @Override
    public void setData(WordList wordList) {
        // Both are recorded first, so update, updateNumber and postLockCheck see the list this row
        // now shows.
        lastData = wordList;

        lastWordListId = wordList.getId();

        // Null and empty URLs both show cover_default directly without a load; otherwise
        // cover_default is also passed to Utils.loadImage.
        if (wordList.getCover_image_url() == null) {
            ivCover.setImageResource(R.drawable.cover_default);
        } else if (wordList.getCover_image_url().equals("")) {
            ivCover.setImageResource(R.drawable.cover_default);
        } else {
            Utils.loadImage(
                    getContext(),
                    wordList.getCover_image_url(),
                    ivCover,
                    R.drawable.cover_default);
        }

        // The counts, the percentage and the bar are all filled from the same word list when the
        // observer receives it.
        WordsTransaction.getWords(wordList.getId()).subscribe(new LambdaObserver<>(
                words -> {
                    setProgressWords(wordList, words);
                    setPercent2(words);
                    setProgress(words);
                    return Unit.INSTANCE;
                }
        ));

        tvName.setText(wordList.getName());
        setNumber(wordList.position);

        // Clearing the listener before setChecked keeps a listener from an earlier bind from
        // writing this state into the previously bound list.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(wordList.isChecked());
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            wordList.setUiChecked(b);
        });


        if (wordList.getSynchronizing()) {
            frameSync.setVisibility(View.VISIBLE);
        } else {
            frameSync.setVisibility(View.GONE);
        }

        // Premium status is looked up by getCopy_of rather than by the list's own id, and only the
        // pair's first value is used: when it is true, both the label and the crown are shown.
        Controller.getInstance().getPremiumChecker()
                .checkPremiumById(getContext(), wordList.getCopy_of())
                .subscribe(new LambdaObserver<>(booleanBooleanPair -> {
                    if (booleanBooleanPair.getFirst()) {
                        showPremium(true, true);
                    } else {
                        hidePremium();
                    }
                    return Unit.INSTANCE;
                }));
    }

    /**
     * Formats with at least two integer digits, so position 5 shows as 05 and 12 as 12.
     */
    private void setNumber(int number) {
        NumberFormat japanFormat = NumberFormat.getInstance(new Locale("ru"));
        japanFormat.setMinimumIntegerDigits(2);
        tvPremiumNumber.setText(japanFormat.format(number));
    }

    private void showPremium(boolean isPremium, boolean isVisibleCrown) {
        tvPremium.setVisibility(isPremium ? View.VISIBLE : View.GONE);
        ivCrown.setVisibility(isVisibleCrown ? View.VISIBLE : View.GONE);
    }

    private void hidePremium() {
        tvPremium.setVisibility(View.GONE);
        ivCrown.setVisibility(View.GONE);
    }

    /**
     * Shows the sync overlay until the word list has been updated.
     */
    private void setLock(WordList wl) {
        // While the list is not updated, the overlay stays up and postLockCheck is asked to call
        // setLock again once a newer updated value is seen.
        if (wl.isUpdated()) {
            frameSync.setVisibility(View.GONE);
        } else {
            frameSync.setVisibility(View.VISIBLE);
            postLockCheck(wl, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    setLock(wl);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Checks the word list every 15 seconds until it has been updated, then calls
     * onUnlock if this view still shows that list.
     */
    private void postLockCheck(WordList wl, Function0<Unit> onUnlock) {
        // Each round waits 15 seconds, reads the list again and compares its updated value with
        // the one held by wl. If it is not larger, another round is scheduled, so polling stops
        // only once it grows. The newer value is copied into wl even when the row has moved on to
        // another list.
        Observable.timer(15, TimeUnit.SECONDS).subscribe(new LambdaObserver<>(
                aLong -> {
                    WordListTransaction.getWordList(wl.getId()).subscribe(new LambdaObserver<>(
                            wordList -> {
                                if (wordList.getUpdated() > wl.getUpdated()) {
                                    wl.setUpdated(wordList.getUpdated());
                                    if (lastWordListId == wl.getId()) {
                                        onUnlock.invoke();
                                    }
                                } else {
                                    postLockCheck(wl, onUnlock);
                                }
                                return Unit.INSTANCE;
                            }
                    ));

                    return Unit.INSTANCE;
                }
        ));
    }

    /**
     * Splits words by their score plus mydict score. Full needs at least 100 and a known_date
     * above zero, mid needs 50 to 99 and known equal to 0, and fast needs below 50 and known equal
     * to 0. Words in none of these groups are left out of all; for example, a sum of 120 with
     * known_date 0, or a sum of 70 with known 1, is not counted.
     */
    private void setProgress(List<Word> list) {
        int full = 0;
        int mid = 0;
        int fast = 0;
        for (int i = 0; i < list.size(); i++) {
            Word word = list.get(i);
            if (word.getScore() + word.getMydict_score() >= 100 &&
                    word.getKnown_date() > 0) {
                full += 1;
            }
            if (word.getScore() + word.getMydict_score() >= 50 &&
                    word.getScore() + word.getMydict_score() < 100 &&
                    word.getKnown() == 0) {
                mid += 1;
            }
            if (word.getScore() + word.getMydict_score() < 50 &&
                    word.getKnown() == 0) {
                fast += 1;
            }
        }
        int all = full + mid + fast;
        progressWords.setData(all, full, mid);

    }

    /**
     * Averages the summed scores over words whose known is 0 or whose known_date is above zero.
     * Such words with a sum of 0 or less add nothing but still count in the divisor, so sums of
     * 100, 50 and 0 give 150 / 3 = 50%. An average of 100 or more switches the text to
     * app_color_25.
     */
    private void setPercent2(List<Word> list) {
        int sum = 0;
        double count = 0;
        for (int i = 0; i < list.size(); i++) {
            Word word = list.get(i);
            if ((word.getKnown() == 0 || word.getKnown_date() > 0) &&
                    word.getScore() + word.getMydict_score() > 0) {
                sum += (word.getScore() + word.getMydict_score());
            }
            if ((word.getKnown() == 0 || word.getKnown_date() > 0)) {
                count++;
            }
        }

        // sum is an int but count is a double, so this is a floating division, and the cast
        // truncates, for example 66.7 shows as 66%. With no matching words it is 0 / 0.0, which
        // gives NaN, and the int cast turns that into 0%.
        double result = sum / count;
        tvPointsCount.setText((int) result + "%");
        if (result >= 100) {
            tvPointsCount.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_25));
        } else {
            tvPointsCount.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_8));
        }
    }

    /**
     * Counts are cached in wordList.progress on the first call, so later calls, including those
     * from update, reuse them without recounting the words. known_count is the number of words in
     * state 3010, and study_count uses category 0, which calcCategoryWord counts as state 3012.
     * For example, 3 and 7 show as 3 / followed by the plural text for 10.
     */
    private void setProgressWords(WordList wordList, List<Word> words) {
        int known_count;
        int study_count;
        if (wordList.progress == null) {
            known_count = calcCategoryWord(3010, words);
            study_count = calcCategoryWord(0, words);
            wordList.progress = new Pair<Integer, Integer>(known_count, study_count);
        } else {
            known_count = wordList.progress.getFirst();
            study_count = wordList.progress.getSecond();
        }
        int count = known_count + study_count;
        tvWordsCount.setText(
                known_count +
                        " / " +
                        getResources().getQuantityString(R.plurals.words_plurals, count, count));
    }

    /**
     * Category 3012 selects by known_date 0 and score below 100 rather than by state, 3010 selects
     * state 3010, and any other category selects state 3012.
     */
    protected int calcCategory(int category, List<WordWithTranslate> words) {
        List<WordWithTranslate> tmpwords = new ArrayList<WordWithTranslate>();
        for (WordWithTranslate w : words) {
            if (category == 3012) {
                if (w.known_date == 0 && w.score < 100) {
                    tmpwords.add(w);
                }
            } else if (category == 3010) {
                if (w.state == category) {
                    tmpwords.add(w);
                }
            } else {
                if (w.state == 3012) {
                    tmpwords.add(w);
                }
            }
        }
        return tmpwords.size();
    }

    /**
     * Unlike calcCategory, category 3012 and every category other than 3010 both count words whose
     * getWordState is 3012, so 0 and 3012 give the same result.
     */
    protected int calcCategoryWord(int category, List<Word> words) {
        int size = 0;
        for (Word w : words) {
            if (category == 3012) {
                if (w.getWordState() == 3012) {
                    size++;
                }
            } else if (category == 3010) {
                if (w.getWordState() == 3010) {
                    size++;
                }
            } else {
                if (w.getWordState() == 3012) {
                    size++;
                }
            }
        }
        return size;
    }

    public void setEditMode() {
        // Only makes the checkbox area visible; it was hidden in build.
        checkBackground.setVisibility(View.VISIBLE);
    }

    public void update() {
        // Rebinds the whole row from lastData, which starts the word, premium and cover loads
        // again.
        if (lastData != null) setData(lastData);
    }

    public void updateNumber() {
        // Refreshes only the position text and loads nothing.
        if (lastData != null) setNumber(lastData.position);
    }
}
