/*
 * Renders a checkable word row without swipe: checkbox, progress badge, play/pause button and
 * three alternative word/translation panes. setData fills every part from one WordWithTranslate,
 * always using totalScore for the badge and showing the bgEarlier marker only for state 3011.
 * setOnClickListener goes to the play/pause button and setSecondListener to the rowFG row; build
 * must run before these methods.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.view.CustomListItemView;

public class WordViewCheckableView extends CustomListItemView<WordWithTranslate> {
    @DrawableRes
    private static int PLAY = R.drawable.ic_play_button;

    @DrawableRes
    private static int PAUSE = R.drawable.ic_button_pause_word;

    private static final String TAG =WordViewCheckableView.class.getSimpleName();

    private CheckBox cb;
    private WordProgressView progressWord;
    private ImageView btPlayPause;
    private TextView tvWord;
    private TextView tvTranslate;
    private View bgEarlier;
    private TextView tvWordEn;
    private TextView tvWordRu;
    /**
     * Holds the rowFG row, the target of the secondary listener.
     */
    private LinearLayout cl;
    private LinearLayout llWordTranslate;
    private LinearLayout llWord;
    private LinearLayout llTranslate;

    public WordViewCheckableView(@NonNull Context context) {
        this(context, null);
    }

    public WordViewCheckableView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so setMatchWrap is always applied.
     */
    public WordViewCheckableView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    public void setData(WordWithTranslate word) {
        // Teacher rows hide the badge, but it is still filled from state and totalScore below.
        if (word.asTeacher) {
            progressWord.setVisibility(View.GONE);
        } else {
            progressWord.setVisibility(View.VISIBLE);
        }

        cb.setChecked(word.checked);

        progressWord.setData(word.state, word.totalScore);
        tvWord.setText(word.word);
        tvWordEn.setText(word.word);
        tvTranslate.setText(word.translate);
        tvWordRu.setText(word.translate);

        // Unlike the swipeable row, only state 3011 shows the marker, and only outside dictionary
        // mode.
        if (!word.forDict) {
            if (word.state == 3011) {
                bgEarlier.setVisibility(VISIBLE);
            } else {
                bgEarlier.setVisibility(GONE);
            }
        } else {
            bgEarlier.setVisibility(GONE);
        }

        // Checked after the state rules so teacher rows never show the marker.
        if (word.asTeacher) {
            bgEarlier.setVisibility(GONE);
        }


        if (!word.played) {
            btPlayPause.setImageResource(PLAY);
        } else {
            btPlayPause.setImageResource(PAUSE);
        }
        // Clears all three panes so a reused row drops the pane of its previous word.
        hideAll2();
        // A null closeState is replaced by LEFT and stored back into the model.
        if (word.closeState == null) {
            word.closeState = WordWithTranslate.State.LEFT;
        }

        // CENTER shows word and translation together, LEFT only the word, RIGHT only the
        // translation.
        switch (word.closeState) {
            case CENTER:
                llWordTranslate.setVisibility(VISIBLE);
                break;
            case LEFT:
                llWord.setVisibility(VISIBLE);
                break;
            case RIGHT:
                llTranslate.setVisibility(VISIBLE);
                break;
        }
    }

    private void hideAll2() {
        llWord.setVisibility(GONE);
        llTranslate.setVisibility(GONE);
        llWordTranslate.setVisibility(GONE);
    }

    /**
     * Overridden so that a listener set on this view reacts only to taps on the play/pause button.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        btPlayPause.setOnClickListener(listener);
    }

    @Override
    public void setSecondListener(OnClickListener clickListener) {
        cl.setOnClickListener(clickListener);
    }

    @Override
    protected void build(FrameLayout view) {
        cb = (CheckBox) view.findViewById(R.id.cb);
        cl = (LinearLayout) view.findViewById(R.id.rowFG);
        progressWord = (WordProgressView) view.findViewById(R.id.progressWord);
        btPlayPause = (ImageView) view.findViewById(R.id.btPlayPause);
        tvWord = (TextView) view.findViewById(R.id.tvWord);
        tvTranslate = (TextView) view.findViewById(R.id.tvTranslate);
        bgEarlier = view.findViewById(R.id.bgEarlier);
        tvWordEn = (TextView) view.findViewById(R.id.tvWordEn);
        tvWordRu = (TextView) view.findViewById(R.id.tvWordRu);
        llWordTranslate = (LinearLayout) view.findViewById(R.id.llWordTranslate);
        llWord = (LinearLayout) view.findViewById(R.id.llWord);
        llTranslate = (LinearLayout) view.findViewById(R.id.llTranslate);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_word_view_checkable;
    }
}
