/*
 * Renders a word and its translation for the teacher's list, with a play/pause button but no
 * progress indicator or swipe action. build caches the child views, and setData fills both pairs
 * of word/translation labels, picks the button icon from played, then shows one of three panes
 * chosen by closeState. Clicks are split: setOnClickListener goes to the play/pause button and
 * setSecondListener to the rowFG row, so build must run before any of these methods.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.view.CustomListItemView;

public class WordItemTeacherView extends CustomListItemView<WordWithTranslate> {
    private static final String TAG = WordItemView.class.getSimpleName();

    @DrawableRes
    private static int PLAY = R.drawable.ic_play_button;

    @DrawableRes
    private static int PAUSE = R.drawable.ic_button_pause_word;

    private ImageView btPlayPause;
    private TextView tvWord;
    private TextView tvTranslate;
    private TextView tvWordEn;
    private TextView tvWordRu;
    private LinearLayout clRoot;
    private LinearLayout llWordTranslate;
    private LinearLayout llWord;
    private LinearLayout llTranslate;
    private LinearLayout llRowFG;

    public WordItemTeacherView(@NonNull Context context) {
        this(context, null);
    }

    public WordItemTeacherView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordItemTeacherView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setMatchWrap();
    }

    /**
     * The secondary listener covers the rowFG foreground row, separate from the button's listener.
     */
    @Override
    public void setSecondListener(OnClickListener clickListener) {
        llRowFG.setOnClickListener(clickListener);
    }

    /**
     * Overridden so that a listener set on this view reacts only to the play/pause button, not to
     * taps on the whole row.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        btPlayPause.setOnClickListener(listener);
    }

    @Override
    protected void build(FrameLayout root) {
        btPlayPause = (ImageView) root.findViewById(R.id.btPlayPause);
        tvWord = (TextView) root.findViewById(R.id.tvWord);
        tvTranslate = (TextView) root.findViewById(R.id.tvTranslate);
        tvWordEn = (TextView) root.findViewById(R.id.tvWordEn);
        tvWordRu = (TextView) root.findViewById(R.id.tvWordRu);
        llRowFG = (LinearLayout) root.findViewById(R.id.rowFG);
        clRoot = (LinearLayout) root.findViewById(R.id.clRoot);
        llWordTranslate = (LinearLayout) root.findViewById(R.id.llWordTranslate);
        llWord = (LinearLayout) root.findViewById(R.id.llWord);
        llTranslate = (LinearLayout) root.findViewById(R.id.llTranslate);
    }


    @Override
    public void setData(WordWithTranslate word) {
        tvWord.setText(word.word);
        tvWordEn.setText(word.word);
        tvTranslate.setText(word.translate);
        tvWordRu.setText(word.translate);

        // played picks the icon: false shows the play drawable, true the pause drawable.
        if (! word.played) {
            btPlayPause.setImageResource(PLAY);
        } else {
            btPlayPause.setImageResource(PAUSE);
        }
        // All three panes are hidden first, so that a recycled row never keeps a pane left visible
        // by a previous word.
        hideAll2();
        // A missing closeState defaults to LEFT and is written back into the model, so later binds
        // of the same word find LEFT already set.
        if(word.closeState == null) {
            word.closeState = WordWithTranslate.State.LEFT;
        }

        // Only the pane for the current state becomes visible: CENTER shows word and translation
        // together, LEFT only the word, RIGHT only the translation.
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
    @Override
    protected int getLayoutRes() {
        return R.layout.word_item_teacher;
    }
}
