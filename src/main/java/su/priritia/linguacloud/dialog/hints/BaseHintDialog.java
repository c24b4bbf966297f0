/*
 * Shows a hint screen whose layout a subclass supplies, fading it in when shown and fading it out
 * before dismissing it. Every constructor calls build, which removes the title, makes the window
 * background transparent, inflates getLayoutRes(), finds the continue button and the root view,
 * and then attaches the click handler. make stores an optional continue callback, shows the dialog
 * and fades in the root view. A tap on the button starts the fade-out and runs the callback at
 * once, while dismiss happens only when the fade-out ends.
 */
package su.priritia.linguacloud.dialog.hints;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;

abstract public class BaseHintDialog extends Dialog {

    private final static String TAG = "BaseHintDialog";

    /**
     * Duration in milliseconds, shared by the fade-in and both fade-out variants.
     */
    private static final long ANIM_IN_OUT = 250;

    protected TextView button;
    private ConstraintLayout clHintRoot;

    private ICommand<Void> continueListener;

    public BaseHintDialog(@NonNull Context context) {
        super(context);
        // build runs inside the base constructor, so a subclass's getLayoutRes is called before
        // that subclass's own fields are initialised; it must return a constant.
        build();
    }

    public BaseHintDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        build();
    }

    protected BaseHintDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        build();
    }

    /**
     * requestWindowFeature must come before setContentView or Android throws, and setListeners
     * needs the button that buildUI looks up, so this order must stay.
     */
    private void build() {
        this.setupBackground();
        this.buildUI();
        this.setListeners();
    }

    private void buildUI() {
        setContentView(this.getLayoutRes());

        // Every subclass layout must contain tvButtonContinue and clHintRoot; if either is
        // missing, setListeners or the fade animations hit a null view.
        button = findViewById(R.id.tvButtonContinue);
        clHintRoot = findViewById(R.id.clHintRoot);
    }

    /**
     * Subclasses that override this replace the continue handling unless they call super.
     */
    protected void setListeners() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseHintDialog.this.hideWithAnim();

                // No continue callback is required; the Void callback always receives null.
                if (continueListener != null) {
                    continueListener.exec(null);
                }
            }
        });
    }

    abstract protected int getLayoutRes();

    private void setupBackground() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The listener is stored before show so that an early tap still sees it; calling make again
     * replaces the earlier listener.
     */
    public void make(@Nullable ICommand<Void> continueListener) {
        this.setListener(continueListener);
        this.show();
        YoYo.with(Techniques.FadeIn)
                .duration(BaseHintDialog.ANIM_IN_OUT)
                .playOn(clHintRoot);
    }

    private void setListener(ICommand<Void> continueListener) {
        this.continueListener = continueListener;
    }

    protected void hideWithAnim() {
        // The dialog stays visible for the 250 ms fade and is dismissed only in the end callback.
        YoYo.with(Techniques.FadeOut)
                .duration(BaseHintDialog.ANIM_IN_OUT)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        BaseHintDialog.this.dismiss();
                    }
                })
                .playOn(clHintRoot);
    }

    /**
     * Same fade-out, but endListener runs after dismiss once the animation ends; a null
     * endListener just dismisses.
     */
    protected void hideWithAnim(final ICommand<Void> endListener) {
        YoYo.with(Techniques.FadeOut)
                .duration(BaseHintDialog.ANIM_IN_OUT)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        BaseHintDialog.this.dismiss();

                        if (endListener != null) {
                            endListener.exec(null);
                        }
                    }
                })
                .playOn(clHintRoot);
    }

}
