/*
 * Stacks up to three LearnCardView cards (front, middle and rear) and moves them with layout
 * margins as the front card is dragged away. setWords fills the stack from a list of words. During
 * a swipe, setCurrentState receives the front card's horizontal offset and a progress fraction.
 * refreshWords then drops the front card, moves the other two one step forward and creates a new
 * rear card. The swipe touch listener and speech listener are stored so that cards bound later get
 * them too, and playWord, getCurrentWord and setPlayIcon act on the front card only.
 */
package su.priritia.linguacloud.view.cards;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.view.CustomView;

public class LearnCardsSwipeView extends CustomView {

    /**
     * These references change as cards move forward; a newly created rear card is added at child
     * index 0, so it is drawn beneath the others.
     */
    private LearnCardView frontCard,middleCard,rearCard;
    private View.OnTouchListener onSwipeListener;
    /**
     * Pixel sizes read once in initSizes and used by the margin methods below.
     */
    private int size36,size18,size9;
    /**
     * setData captures this listener when a card is bound, so setSpeechListener must run before
     * setWords for the cards to receive it.
     */
    private ICommand<WordWithTranslate> speechListener;

    public LearnCardsSwipeView(@NonNull Context context) {
        super(context);
    }

    public LearnCardsSwipeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LearnCardsSwipeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_learn_cards_swipe;
    }

    public void setOnSwipeListener(View.OnTouchListener listener){
        onSwipeListener = listener;
        // Only the front card takes touches; the listener is kept so refreshWords can attach it to
        // the next front card.
        frontCard.setOnTouchListener(listener);
    }

    @Override
    protected void build(FrameLayout layout) {
        rearCard = layout.findViewById(R.id.rearCard);
        middleCard = layout.findViewById(R.id.middleCard);
        frontCard = layout.findViewById(R.id.frontCard);
        initSizes();
    }

    public void playWord() {
        if(frontCard != null){
            frontCard.playWord();
        }
    }

    public WordWithTranslate getCurrentWord() {
        if(frontCard != null){
            return frontCard.getWord();
        }
        return null;
    }

    /**
     * Unlike playWord there is no null check, so a front card must exist when this is called.
     */
    public void setPlayIcon(boolean play) {
        if(play){
            frontCard.play();
        }else{
            frontCard.stop();
        }
    }

    public void setSpeechListener(ICommand<WordWithTranslate> playListener){
        speechListener = playListener;
    }

    private void initSizes() {
        size36 = Math.round(getResources().getDimension(R.dimen.app_size_36));
        size18 = Math.round(getResources().getDimension(R.dimen.app_size_18));
        size9 = Math.round(getResources().getDimension(R.dimen.app_size_9));
    }

    public void setWords(List<Word> words) {
        // Each card is hidden when the list has no word for its slot: with two words the rear card
        // is gone, and middle and front show words 1 and 0.
        if(words.size() < 3){
            rearCard.setVisibility(GONE);
        }else{
            rearCard.setData(words.get(2),speechListener);
            rearCard.setVisibility(VISIBLE);
            setRearState(0);
        }

        if(words.size() < 2){
            middleCard.setVisibility(GONE);
        }else{
            middleCard.setData(words.get(1),speechListener);
            middleCard.setVisibility(VISIBLE);
            setMiddleState(0);
        }

        if(words.size() < 1){
            frontCard.setVisibility(GONE);
        }else{
            frontCard.setData(words.get(0),speechListener);
            frontCard.setVisibility(VISIBLE);
            setFrontState(0);
        }
    }

    public void refreshWords(List<Word> words){
        // Expects words to be the list with the swiped word already removed: the old rear card
        // becomes the middle card with its content unchanged, and only the new rear card is bound,
        // to words.get(2).
        removeView(frontCard);
        frontCard = middleCard != null ? middleCard : frontCard;
        middleCard = rearCard != null ? rearCard : middleCard;

        frontCard.setBackground(true);
        if(onSwipeListener != null) frontCard.setOnTouchListener(onSwipeListener);
        // With one word left there is no middle card, so the reference is dropped; the previous
        // middle card is now the front.
        if(words.size() > 1){
            setMiddleState(0);
        }else{
            middleCard = null;
        }
        setFrontState(0);
        if(words.size() > 2){
            rearCard = new LearnCardView(getContext());
            addView(rearCard,0);
            rearCard.setBackground(false);
            rearCard.setData(words.get(2),speechListener);
            setRearState(0);
        }else{
            rearCard = null;
        }
    }

    public void setCurrentState(int delta,float percent){
        // percent is capped at 1 so the back cards stop at the next card's resting place; values
        // below 0 are not clamped.
        if(percent > 1){
            percent = 1;
        }
        setFrontState(delta);
        setRearState(percent);
        setMiddleState(percent);
    }

    /**
     * Shifts the card without changing its width, because left and right margins move by margin in
     * opposite directions: with size18 at 18 and margin 10, left is 8 and right is 28.
     */
    private void setFrontState(int margin){
        if(frontCard == null) return;
        int basicSize = size18;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frontCard.getLayoutParams();
        params.leftMargin = basicSize-margin;
        params.rightMargin = basicSize+margin;
        frontCard.setLayoutParams(params);
    }

    private void setRearState(float percent){
        if(rearCard == null) return;
        // At percent 0 the rear card rests at top 0, bottom size18 and sides size36. At 1 it has
        // moved down and widened by size9, which is where setMiddleState(0) places the middle
        // card.
        int delta = (int) (size9*percent);
        int sideMargin = size36-delta;
        int top = delta;
        int bottom = size18-delta;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rearCard.getLayoutParams();
        params.topMargin = top;
        params.bottomMargin = bottom;
        params.rightMargin = sideMargin;
        params.leftMargin = sideMargin;
        rearCard.setLayoutParams(params);
    }

    private void setMiddleState(float percent){
        if(middleCard == null) return;
        // The middle card starts one size9 step ahead of the rear card. Taking the sizes as 9, 18
        // and 36, percent 0 gives top 9, bottom 9 and sides 27, while percent 1 gives top 18,
        // bottom 0 and sides 18, matching the front card's side margins at rest.
        int delta = size9+(int) (size9*percent);
        int sideMargin = size36-delta;
        int top = delta;
        int bottom = size18-delta;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) middleCard.getLayoutParams();
        params.topMargin = top;
        params.bottomMargin = bottom;
        params.rightMargin = sideMargin;
        params.leftMargin = sideMargin;
        middleCard.setLayoutParams(params);
    }
}
