package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.WordlistStudyState;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.model.BestStudent;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.Result;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.test.StudentListItemData;
import su.priritia.linguacloud.view.CustomView;
import su.priritia.linguacloud.view.ProgressLinearView;

/**
 * Header card for the words screens: an icon, a title, a count line and a progress bar with its
 * own caption, shown according to WordsAndGameState.
 */
public class WordsAndGamesView extends CustomView {

    private ImageView icon;
    private TextView countDesc;
    private TextView mainTitle;
    private TextView subCountDesc;
    private ProgressLinearView progress;

    public WordsAndGamesView(@NonNull Context context) {
        this(context, null);
    }

    public WordsAndGamesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordsAndGamesView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Takes the parent's full width and wraps its content in height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void build(FrameLayout view) {
        icon = (ImageView) view.findViewById(R.id.ivIcon);
        mainTitle = (TextView) view.findViewById(R.id.tvTitle);
        countDesc = (TextView) view.findViewById(R.id.tvCount);
        subCountDesc = (TextView) view.findViewById(R.id.tvCount2);
        progress = (ProgressLinearView) view.findViewById(R.id.progress);

    }

    private void hideAll(){
        icon.setVisibility(GONE);
        mainTitle.setVisibility(GONE);
        countDesc.setVisibility(GONE);
        subCountDesc.setVisibility(GONE);
        progress.setVisibility(GONE);
    }


    public void setState(WordsAndGameState state) { setState(state, false); }

    /**
     * Every widget is hidden first, so nothing shown by an earlier state stays visible. Each case
     * then turns on only its own parts. progressVisible is read only by CHAMP and RESULTS.
     */
    public void setState(WordsAndGameState state, boolean progressVisible) {
        hideAll();

        switch (state) {
            case WORDS_LIST:
                icon.setVisibility(VISIBLE);
                mainTitle.setVisibility(VISIBLE);
                countDesc.setVisibility(VISIBLE);

                icon.setImageResource(state.image);
                mainTitle.setText(state.title);
                break;
            case CHAMP:
                icon.setVisibility(VISIBLE);
                mainTitle.setVisibility(VISIBLE);
                countDesc.setVisibility(VISIBLE);

                icon.setImageResource(state.image);
                mainTitle.setText(state.title);
                if (progressVisible) {
                    progress.setVisibility(VISIBLE);
                    subCountDesc.setVisibility(VISIBLE);

                }
                break;
            case LIST_EDIT:
                icon.setVisibility(VISIBLE);
                mainTitle.setVisibility(VISIBLE);
                countDesc.setVisibility(VISIBLE);

                icon.setImageResource(state.image);
                mainTitle.setText(state.title);
                break;
            case PLAY_N_LEARN:
                icon.setVisibility(VISIBLE);
                mainTitle.setVisibility(VISIBLE);
                subCountDesc.setVisibility(VISIBLE);
                progress.setVisibility(VISIBLE);

                icon.setImageResource(state.image);
                mainTitle.setText(state.title);
                break;
            case PLAY_N_LEARN_RED:
                icon.setVisibility(VISIBLE);
                mainTitle.setVisibility(VISIBLE);
                subCountDesc.setVisibility(VISIBLE);
                progress.setVisibility(VISIBLE);

                icon.setImageResource(state.image);
                mainTitle.setText(state.title);
                mainTitle.setTextColor(getResources().getColor(R.color.orange_ff));
                break;
            case TEXT_EDITOR:
                icon.setVisibility(VISIBLE);
                mainTitle.setVisibility(VISIBLE);
                countDesc.setVisibility(GONE);

                icon.setImageResource(state.image);
                mainTitle.setText(state.title);
                break;
            // RESULTS shows no count line. The bar and its caption appear only when
            // progressVisible is true.
            case RESULTS:
                icon.setVisibility(VISIBLE);
                mainTitle.setVisibility(VISIBLE);

                icon.setImageResource(state.image);
                mainTitle.setText(state.title);

                if (progressVisible) {
                    progress.setVisibility(VISIBLE);
                    subCountDesc.setVisibility(VISIBLE);
                }
                break;
        }

    }

    @Deprecated
    public void setListEditorStats(StudentListItemData data) {
        countDesc.setText(data.wordsCount + " СЛОВ");
    }

    /**
     * wordsCount both picks the plural form and is the number filled into it.
     */
    public void setListEditorStats(int wordsCount) {
        countDesc.setText(
                getContext().getResources()
                        .getQuantityString(R.plurals.words_plurals, wordsCount, wordsCount)
        );
    }

    /**
     * The bar's total is 100, so playPercent is taken as a percentage.
     */
    public void setPlayNLearnStats(StudentListItemData data) {
        subCountDesc.setText(data.playPercent + "%");
        progress.setData(100, data.playPercent, 0);
    }

    public void setPlayNLearnStats(int words, int complete) {
        // Integer division truncates, so 19 of 20 words gives 95, and the caption switches to
        // app_color_25 only at 100 or more. When words is 0 this throws ArithmeticException, which
        // is handled below.
        int percent;
        try {
            percent = complete * 100 / words;
        } catch (Exception e) {
            e.printStackTrace();
            // No words in the list: show zero progress
            subCountDesc.setText(0 + "%");
            progress.setData(words, complete, 0);
            subCountDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_8));
            return;
        }
        subCountDesc.setText(percent + "%");
        progress.setData(words, complete, 0);

        if (percent >= 100) {
            subCountDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_25));
        } else {
            subCountDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_8));
        }
    }

    /**
     * purpose is a target percentage. At or above it, complete goes into the bar's second value
     * and the caption uses app_color_25. Below it, complete goes into the third value with
     * app_color_8. Example: 15 of 20 words is 75, so a purpose of 80 uses the third value.
     */
    public void setPlayNLearnStats(int words, int complete, int purpose) {
        int percent;
        try {
            percent = complete * 100 / words;
        } catch (Exception e) {
            e.printStackTrace();
            // No words in the list: show zero progress
            subCountDesc.setText(0 + "%");
            // With no words the percent counts as 0, so it reaches the target only when purpose is
            // 0 or less.
            if (purpose <= 0) {
                progress.setData(words, complete, 0);
            } else {
                progress.setData(words, 0, complete);

            }
            if (purpose <= 0) {
                subCountDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_25));
            } else {
                subCountDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_8));
            }
            return;
        }
        subCountDesc.setText(percent + "%");
        if (percent >= purpose) {
            progress.setData(words, complete, 0);
        } else {
            progress.setData(words, 0, complete);
        }
        if (percent >= purpose) {
            subCountDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_25));
        } else {
            subCountDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color_8));
        }
    }

    /**
     * Counts results whose share of old known, studied and known words reaches the list's purpose
     * percent. The count is shown out of the student total, which is 0 when there is no student
     * list.
     */
    private void calcRes(Lists lists) {
        List<UserProfile> profiles = Controller.getInstance().getStudentList();
        int size = profiles == null ? 0 : Controller.getInstance().getStudentList().size();
        int c = 0;
        try {
            for (int j = 0; j < lists.gr.results.size(); j++) {
                Result result = lists.gr.results.get(j);
                try {
                    // A result with wordsCount 0 throws here and is skipped. A null gr or results
                    // list stops the count at whatever it had reached.
                    int p = (result.oldKnownWords + result.studiedWords + result.knownWords) * 100 / result.wordsCount;
                    if (p >= lists.getPurposePercent()) {
                        c++;
                    }
                } catch (ArithmeticException ignore) {
                }
            }
        } catch (NullPointerException ignore) {
        }
        setProgress(size, c);
    }

    public void setChampStats(StudentListItemData data) {
        countDesc.setText(data.champ_place + " МЕСТО");
    }

    public void setChampResults(int listId, int groupId) {
        Api.Request.getListBestTeacher(groupId, listId).subscribe(new Api.DataSubscriber<BestStudent>() {
            @Override
            public void onNext(BestStudent superman) {
                int students = Controller.getInstance().getStudentsData().students;
                int starters = superman.starters;
                progress.setData(students, 0, starters);
                setProgress(students, starters);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exception = (HttpException) e;
                    // Sticky posting keeps the event for a subscriber that registers later. HTTP
                    // errors carry their status code; other errors carry only the message.
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    public void setGroupResults(List<Result> res) {
        getWordsComplete2(res);
    }

    /**
     * Counts complete results out of all the results given. A result that throws while being
     * checked is not counted.
     */
    private void getWordsComplete2(List<Result> res) {
        int acc = 0;
        for (int j = 0; j < res.size(); j++) {
            Result result = res.get(j);
            try {
                if (isComplete3(result)) {
                    acc++;
                }
            } catch (Exception ignore) {
            }
        }
        setProgress(res.size(), acc);
    }

    public void setGroupResults(List<Result> res, int purposePercent) {
        getWordsComplete3(res, purposePercent);
    }

    private void getWordsComplete3(List<Result> res, int purposePercent) {
        int acc = 0;
        for (int j = 0; j < res.size(); j++) {
            Result result = res.get(j);
            try {
                if (isComplete3(result)) {
                    acc++;
                }
            } catch (Exception ignore) {
            }
        }
        // Here the total shown is purposePercent, not res.size().
        setProgress(purposePercent, acc);
    }

    /**
     * A result is complete when all its words were already known, or when its points reach its own
     * purpose.
     */
    private boolean isComplete3(Result result) {
        if (result.knownWords + result.oldKnownWords == result.wordsCount) {
            return true;
        } else return calcPercentage(result) >= result.purpose;

    }

    /**
     * Points as a share of the words left to learn, at 100 points per word, truncated. Example:
     * 300 points, 10 words, 2 known, 3 old known gives 300 / (5 * 100) * 100 = 60. isComplete3
     * returns before calling this when no words are left, so the divisor is not zero here.
     */
    private int calcPercentage(Result result){
        int p = (int) (
                (double)result.points
                        /
                        ((double)(result.wordsCount - result.knownWords - result.oldKnownWords)*100)
                                   *100
        );
        return p;
    }

    private void clearProgress() {
        subCountDesc.setText("");
        progress.setData(0, 0, 0);
    }


    /**
     * The caption reads "value/full", e.g. "3/5". The count goes into the bar's second value only
     * when it equals the total, otherwise into the third.
     */
    private void setProgress(int full, int value) {
        subCountDesc.setText(value + "/" + full);
        if (value != full) {
            progress.setData(full, 0, value);
        } else {
            progress.setData(full, value, 0);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_words_n_games;
    }


    /**
     * Title string and icon for each header state. PLAY_N_LEARN and PLAY_N_LEARN_RED share a title
     * and differ only in icon.
     */
    public enum WordsAndGameState {
        LIST_EDIT(R.string.list_editor, R.drawable.ic_list_editor),
        WORDS_LIST(R.string.words_list, R.drawable.ic_list_blue),
        PLAY_N_LEARN(R.string.play_and_learn, R.drawable.ic_play_and_learn),
        PLAY_N_LEARN_RED(R.string.play_and_learn, R.drawable.ic_play_and_learn_red),
        TEXT_EDITOR(R.string.text, R.drawable.ic_text_editor),
        RESULTS(R.string.groups_results, R.drawable.circle_apply),
        CHAMP(R.string.group_champ, R.drawable.ic_cup_blue),;

        @StringRes
        private int title;
        @DrawableRes
        private int image;

        WordsAndGameState(int title, int image) {
            this.title = title;
            this.image = image;
        }

        public int getTitle() {
            return title;
        }
    }

    /**
     * Only the title text changes, and only for STUDY and REPEAT. Any other state leaves the title
     * as it is.
     */
    public void updateTextAndColor(WordlistStudyState state) {
        if (state == WordlistStudyState.STUDY) {
            mainTitle.setText(R.string.play_and_learn);
        } else if (state == WordlistStudyState.REPEAT) {
            mainTitle.setText(R.string.game_mode_repeat);
        }
    }
}
