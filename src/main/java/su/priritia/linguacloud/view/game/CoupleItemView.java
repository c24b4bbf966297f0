/*
 * Renders one item of a matching-pairs game as a list row, showing its text on a background that
 * reflects the item's state. setData binds a CoupleItem, draws its current state at once and
 * registers callbacks on the item so the game can later trigger a shake or an animated state
 * change. A state change crossfades between two backgrounds from the states table. When the
 * crossfade ends, the text is dimmed if the new state is DISABLED and the caller's end listener
 * runs. The state methods first check that the item is still the one bound, because a later
 * setData can bind the row to another item while the previous item's callbacks still point here.
 */
package su.priritia.linguacloud.view.game;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand4;
import su.priritia.linguacloud.model.couple.CoupleItem;
import su.priritia.linguacloud.view.CustomListItemView;

public class CoupleItemView extends CustomListItemView<CoupleItem> {

    private static final int TRANSITION_TIME = 300;
    private static final int ALPHA_TIME= 100;
    /**
     * Indexed by GameCardState.getT(), so the order must match that method's values: index 0
     * green, 1 blue, 2 light, 3 white, 4 red; a value outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] states = {R.drawable.couple_green,R.drawable.couple_blue,R.drawable.couple_light,R.drawable.white_corners_4_bg,R.drawable.couple_red};

    private View vgBackground;
    private TextView tvWord;
    private CoupleItem currentItem;
    private View bgClosed;

    public CoupleItemView(@NonNull Context context) {
        super(context);
        // Only this constructor, used when the row is created in code, sets full width and wrapped
        // height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public CoupleItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CoupleItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_couple_word_item;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Clicks go to the background view inside the layout rather than this container, so build
        // must have run before a listener is set.
        vgBackground.setOnClickListener(l);
    }

    @Override
    protected void build(FrameLayout layout) {
        vgBackground = layout.findViewById(R.id.vgBackground);
        tvWord = layout.findViewById(R.id.tvWord);
        bgClosed = layout.findViewById(R.id.bgClosed);
    }

    @Override
    public void setData(CoupleItem data) {
        currentItem = data;
        tvWord.setText(data.text);
        setCurrentState(data);
        // The callbacks are stored on the data item rather than the view, so game logic holding
        // the item can reach whichever row shows it.
        data.setShakeListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean f) {
                shake();
            }
        });
        data.setTransitionListener(new ICommand4<CoupleItem, Consts.GameCardState,Consts.GameCardState,ICommand<Void>>() {
            @Override
            public void exec(CoupleItem data, Consts.GameCardState state0, Consts.GameCardState state1,ICommand<Void> e) {
                transition(data,state0,state1,e);
            }
        });
        // Text opacity is handled apart from the background: 0.15 for a disabled item, 1
        // otherwise.
        checkAlpha(data);
    }

    private void setDebugText(CoupleItem data){
        tvWord.setText(data.word_id+" "+data.text);
    }

    private void checkAlpha(CoupleItem data){
        if(data.isDisabled()) tvWord.setAlpha(0.15f);
        else tvWord.setAlpha(1);
    }

    private void checkAlpha2(Consts.GameCardState state){
        // Unlike checkAlpha, this fades the text from 1 to 0.15 over ALPHA_TIME and also shows the
        // closed overlay.
        if(state == Consts.GameCardState.DISABLED) {
            bgClosed.setVisibility(VISIBLE);
            animateAlpha(tvWord);
        }
        else tvWord.setAlpha(1);
    }

    private void animateAlpha(View view){
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha",1f, 0.15f);
        animator.setDuration(ALPHA_TIME);
        animator.start();
    }

    private void setCurrentState(CoupleItem data){
        // The order of checks decides which flag wins: a closed item is drawn as closed even if it
        // is also selected or disabled.
        if(currentItem != data) return;
        if(data.isClosed()) setClosedState(data);
        else if(data.isSelected()) setSelectedState(data);
        else if(data.isDisabled()) setDisabledState(data);
        else setDefaultState(data);
    }

    private void transition(CoupleItem data,final Consts.GameCardState curState,final Consts.GameCardState newState,final ICommand<Void> endlistener) {
        if (currentItem != data) return;
        Handler handler;
        (handler = new Handler()).postDelayed(new Runnable() {
            public void run() {
                Resources res = getResources();

                Drawable d1=res.getDrawable(states[curState.getT()]);
                Drawable d2=res.getDrawable(states[newState.getT()]);
                // Crossfades from the old state's drawable to the new one; with cross-fade enabled
                // the first drawable fades out instead of showing through.
                TransitionDrawable transition = new TransitionDrawable(new Drawable[]{d1,d2});
                transition.setCrossFadeEnabled(true);

                vgBackground.setBackground(transition);
                transition.startTransition(TRANSITION_TIME);
                // The second post waits the same TRANSITION_TIME, so the opacity change and end
                // listener come once the crossfade has finished, 300 ms after it starts.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        checkAlpha2(newState);
                        if(endlistener != null) endlistener.exec(null);
                    }
                }, TRANSITION_TIME);
            }
        }, 0);
    }

    private void setDefaultState(CoupleItem data){
        if(currentItem != data) return;
        bgClosed.setVisibility(GONE);
        // Translation items get the white background and the others the light one.
        if(data.isTranslate()){
            vgBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_corners_4_bg));
        }else {
            vgBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.couple_light));
        }
    }

    private void setSelectedState(CoupleItem data){
        if(currentItem != data) return;
        bgClosed.setVisibility(GONE);
        vgBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.couple_blue));
    }

    private void setDisabledState(CoupleItem data){
        if(currentItem != data) return;
        bgClosed.setVisibility(VISIBLE);
        vgBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.couple_light));
        checkAlpha(data);
    }

    /**
     * Uses the same backgrounds as the default state, but with the closed overlay shown.
     */
    private void setClosedState(CoupleItem data){
        if(currentItem != data) return;
        bgClosed.setVisibility(VISIBLE);
        if(data.isTranslate()){
            vgBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_corners_4_bg));
        }else {
            vgBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.couple_light));
        }
    }

    private void shake(){
        // The completion callback is empty, so nothing waits for the shake to finish.
        shake(vgBackground, new ICommand<Boolean>() {
            @Override
            public void exec(Boolean object) {

            }
        });
    }

}
