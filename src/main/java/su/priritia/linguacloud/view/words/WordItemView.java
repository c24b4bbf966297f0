/*
 * Renders a word row with progress badge, play/pause button, three alternative word/translation
 * panes and a swipe-revealed action button. setData drives everything from one WordWithTranslate:
 * it sets progress and labels, colours and labels the swipe button from state and known, binds the
 * swipe layout through ViewBinderHelper, and wires the swipe button to call kListener with a
 * KnowState that getState computes using the same rules as setButtons. Without a ViewBinderHelper
 * the swipe is locked; build must run before setData or the listener setters.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.SwipeWordAdapter;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.FixedSwipeLayout2;

public class WordItemView extends CustomListItemView<WordWithTranslate> {
    @DrawableRes
    private static int PLAY = R.drawable.ic_play_button;

    @DrawableRes
    private static int PAUSE = R.drawable.ic_button_pause_word;
    private static final String TAG = WordItemView.class.getSimpleName();

    /**
     * Shared helper that keeps swipe open/closed state per word key; null when the one-argument
     * constructor is used.
     */
    private ViewBinderHelper vbh;

    private ImageView btPlayPause;
    private TextView tvWord;
    private TextView tvTranslate;
    private View bgEarlier;
    private TextView tvWordEn;
    private TextView tvWordRu;
    private FixedSwipeLayout2 rl;
    private WordProgressView progressWord;
    private LinearLayout clRoot;
    private LinearLayout llWordTranslate;
    private LinearLayout llWord;
    private LinearLayout llTranslate;
    private FrameLayout frameSwipeButton;
    private LinearLayout llRowFG;
    private TextView swipeButton;
    /**
     * Receives the word and the chosen KnowState when the swipe button is tapped; null disables
     * that action.
     */
    private ICommand2<WordWithTranslate, SwipeWordAdapter.KnowState> kListener;


    /**
     * Sets width to match the parent and height to wrap content; vbh and kListener stay null, so
     * swiping is locked in setData.
     */
    public WordItemView(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Same layout params as the other constructor, plus the swipe helper and action listener that
     * enable the swipe button.
     */
    public WordItemView(@NonNull Context context, ViewBinderHelper vbh, ICommand2<WordWithTranslate,
    SwipeWordAdapter.KnowState> listener) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.vbh = vbh;
        this.kListener = listener;
    }

    /**
     * Listener for taps on the rowFG foreground row, kept apart from the play/pause button's
     * listener.
     */
    @Override
    public void setSecondListener(OnClickListener clickListener) {
        llRowFG.setOnClickListener(clickListener);
    }

    /**
     * Overridden so a listener set on this view only reacts to the play/pause button.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        btPlayPause.setOnClickListener(listener);
    }

    @Override
    protected void build(FrameLayout root) {
        progressWord = (WordProgressView) root.findViewById(R.id.progressWord);
        btPlayPause = (ImageView) root.findViewById(R.id.btPlayPause);
        tvWord = (TextView) root.findViewById(R.id.tvWord);
        tvTranslate = (TextView) root.findViewById(R.id.tvTranslate);
        bgEarlier = root.findViewById(R.id.bgEarlier);
        tvWordEn = (TextView) root.findViewById(R.id.tvWordEn);
        tvWordRu = (TextView) root.findViewById(R.id.tvWordRu);
        rl = (FixedSwipeLayout2) root.findViewById(R.id.swipeLayout);
        frameSwipeButton = (FrameLayout) root.findViewById(R.id.frameSwipeButton);
        llRowFG = (LinearLayout) root.findViewById(R.id.rowFG);
        clRoot = (LinearLayout) root.findViewById(R.id.clRoot);
        llWordTranslate = (LinearLayout) root.findViewById(R.id.llWordTranslate);
        llWord = (LinearLayout) root.findViewById(R.id.llWord);
        llTranslate = (LinearLayout) root.findViewById(R.id.llTranslate);
        swipeButton = (TextView) root.findViewById(R.id.tvSwipeButton);
    }


    @Override
    public void setData(WordWithTranslate word) {
        if (word.asTeacher) {
            progressWord.setVisibility(View.GONE);
        } else {
            progressWord.setVisibility(View.VISIBLE);
        }
        progressWord.setData(word.state, word.forDict ? word.score : word.totalScore);
        tvWord.setText(word.word);
        tvWordEn.setText(word.word);
        tvTranslate.setText(word.translate);
        tvWordRu.setText(word.translate);

        // The bgEarlier marker shows only for non-dictionary rows in state 3011 or 3013; e.g.
        // state 3013 with forDict false shows it, the same state with forDict true hides it.
        if (!word.forDict) {
            if (word.state == 3011 || word.state == 3013) {
                bgEarlier.setVisibility(VISIBLE);
            } else {
                bgEarlier.setVisibility(GONE);
            }
        } else {
            bgEarlier.setVisibility(GONE);
        }

        // Runs after the checks above so that teacher rows never show the marker, whatever the
        // state.
        if (word.asTeacher) {
            bgEarlier.setVisibility(GONE);
        }


        setButtons(word);


        // With a helper, the swipe layout is bound under the word text as key, so rows holding
        // equal word strings share one open/closed state; without it, dragging is turned off.
        if (vbh != null) {
            vbh.bind(rl, word.word);
        } else {
            rl.setLockDrag(true);
        }

        if (!word.played) {
            btPlayPause.setImageResource(PLAY);
        } else {
            btPlayPause.setImageResource(PAUSE);
        }
        // Hides all panes before showing one, so a recycled row drops the pane of its previous
        // word.
        hideAll2();
        // A null closeState becomes LEFT and is stored in the model, so the default persists
        // across binds.
        if (word.closeState == null) {
            word.closeState = WordWithTranslate.State.LEFT;
        }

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

        // A fresh listener is set on every bind so it captures the word now shown; it sends the
        // state computed at tap time, then closes that word's swipe layout.
        frameSwipeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kListener != null) {
                    kListener.exec(word, getState(word));
                    vbh.closeLayout(word.word);
                }
            }
        });
    }

    private void reqLayout(final View v) {
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.requestLayout();
            }
        }, 100);
    }

    /**
     * Picks the swipe button's colour and label: state 3014 shows the delete label; otherwise
     * known equal to 1 offers the don't-know label and any other value offers the know label.
     */
    private void setButtons(WordWithTranslate word) {
        if (word.state == 3014) { //deleted
            frameSwipeButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_color_20));
            swipeButton.setText(R.string.delete);
        } else {
            if (word.known == 1) {
                frameSwipeButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_color_3));
                swipeButton.setText(R.string.i_dont_know);
            } else {
                frameSwipeButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_color_14));
                swipeButton.setText(R.string.i_know);
            }
        }
    }

    /**
     * Mirrors setButtons case by case, so the action sent to kListener always matches the label
     * the user tapped: 3014 gives DELETE, known 1 gives I_DONT_KNOW, anything else I_KNOW.
     */
    private SwipeWordAdapter.KnowState getState(WordWithTranslate word) {
        if (word.state == 3014) {
            return SwipeWordAdapter.KnowState.DELETE;
        } else if (word.known == 1) {
            return SwipeWordAdapter.KnowState.I_DONT_KNOW;
        } else {
            return SwipeWordAdapter.KnowState.I_KNOW;
        }
    }

    private void hideAll2() {
        llWord.setVisibility(GONE);
        llTranslate.setVisibility(GONE);
        llWordTranslate.setVisibility(GONE);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.word_item_w_swipe3;
    }
}
