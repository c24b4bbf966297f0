/*
 * Plays a timed hint sequence: first a write hint with a keyboard cue, then a say hint with a
 * microphone. YoYo fade animations are chained through their end callbacks and Handler delays. The
 * view's title, image and the visibility of the keyboard hint, shadow and mic background together
 * show one State value, and setState switches them all at once. startAnim runs the whole chain
 * once and calls the given command when the final fade-out ends.
 */
package su.priritia.linguacloud.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;

public class SayHintView extends CustomView {

    /**
     * Durations in milliseconds: fade in and out of the root, and of the overlay pieces in the say
     * state.
     */
    private static final long ANIM_IN_OUT = 250;
    /**
     * Fade used whenever the title or the image changes.
     */
    private static final long ANIM_SWITCH = 200;
    /**
     * How long the write screen is held before switching to say.
     */
    private static final long ANIM_1_SCREEN = 1700;
    /**
     * How long the say screen is held before the fade-out.
     */
    private static final long ANIM_2_SCREEN = 1700;
    private static final String TAG = "SayHintView";
    private SelectableRoundedImageView image;

    private TextView title;
    private ConstraintLayout clRoot;
    private TextView keyboardHint;
    private ImageView micBackg;
    private View shadow;

    public SayHintView(@NonNull Context context) {
        this(context, null);
    }

    public SayHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SayHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWrapWrap();

    }

    @Override
    protected void build(FrameLayout layout) {
        image = (SelectableRoundedImageView) layout.findViewById(R.id.ivSayHintView);
        title = (TextView) layout.findViewById(R.id.tvSayHintTitle);
        clRoot = (ConstraintLayout) layout.findViewById(R.id.clRoot);
        keyboardHint = (TextView) layout.findViewById(R.id.tvInputTextHint);
        micBackg = (ImageView) layout.findViewById(R.id.ivMicBackg);
        shadow = layout.findViewById(R.id.keyboardBackgShadow);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_say_hint;
    }


    // Fades in, shows the "write" hint, then the "say" hint, fades out and notifies the action
    public void startAnim(final Handler handler, final ICommand<Void> action){
        // Each step starts only in the previous step's end callback, so the times add up. That is
        // 250 fade-in, 200 write image, 1700 hold, 250 + 200 + 250 for the say pieces, 1700 hold
        // and 250 fade-out: about 4800 ms in all. The posted runnables touch views, so the handler
        // must post to the main thread.
        YoYo.with(Techniques.FadeIn)
                .duration(ANIM_IN_OUT)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        setState(State.WRITE, new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setState(State.SAY, new YoYo.AnimatorCallback() {
                                            @Override
                                            public void call(Animator animator) {
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        YoYo.with(Techniques.FadeOut)
                                                                .duration(ANIM_IN_OUT)
                                                                .onEnd(new YoYo.AnimatorCallback() {
                                                                    @Override
                                                                    public void call(Animator animator) {
                                                                        action.exec(null);
                                                                    }
                                                                })
                                                                .playOn(clRoot);
                                                    }
                                                }, ANIM_2_SCREEN);
                                            }
                                        });
                                    }
                                }, ANIM_1_SCREEN);
                            }
                        });
                    }
                })
                .playOn(clRoot);
    }

    /**
     * Callback-taking form used by startAnim: action fires only when the last animation for the
     * state ends.
     */
    private void setState(final State state, final YoYo.AnimatorCallback action){
        title.setText(state.text);
        YoYo.with(Techniques.FadeIn).duration(ANIM_SWITCH).playOn(title);
        // For SAY the pieces appear in order: the shadow fades in, then the image is swapped and
        // faded, then the mic background is shown and faded, and only then does action run.
        if (state == State.SAY){
            keyboardHint.setVisibility(View.GONE);
            shadow.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(ANIM_IN_OUT).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    image.setImageResource(state.image);
                    YoYo.with(Techniques.FadeIn).duration(ANIM_SWITCH).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            // Made visible just before its own fade, so it does not show before
                            // the image has switched.
                            micBackg.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn).duration(ANIM_IN_OUT).onEnd(action).playOn(micBackg);
                        }
                    }).playOn(image);
                }
            }).playOn(shadow);
        } else {
            // For WRITE the overlay pieces are hidden at once, and action runs when the image fade
            // ends.
            shadow.setVisibility(View.GONE);
            keyboardHint.setVisibility(View.VISIBLE);
            micBackg.setVisibility(View.GONE);
            image.setImageResource(state.image);
            YoYo.with(Techniques.FadeIn).duration(ANIM_SWITCH).onEnd(action).playOn(image);
        }
    }

    /**
     * Applies the same visibility changes with no sequencing: the title and image fade together,
     * and the overlay pieces switch at once.
     */
    private void setState(final State state) {
        title.setText(state.text);
        YoYo.with(Techniques.FadeIn).duration(ANIM_SWITCH).playOn(title);
        image.setImageResource(state.image);
        YoYo.with(Techniques.FadeIn).duration(ANIM_SWITCH).playOn(image);
        if (state == State.SAY){
            shadow.setVisibility(View.VISIBLE);
            keyboardHint.setVisibility(View.GONE);
            micBackg.setVisibility(View.VISIBLE);
        } else {
            shadow.setVisibility(View.GONE);
            keyboardHint.setVisibility(View.VISIBLE);
            micBackg.setVisibility(View.GONE);
        }
    }

    /**
     * Each state pairs a string resource for the title with a drawable for the image; setState
     * reads the fields directly.
     */
    private enum State {
        SAY(R.string.say, R.drawable.hint_say), WRITE(R.string.write, R.drawable.hint_write);
        private int text;

        public int getText() {
            return text;
        }

        public int getImage() {
            return image;
        }

        private int image;

        State(int text, int image) {
            this.text = text;
            this.image = image;
        }
    }
}
