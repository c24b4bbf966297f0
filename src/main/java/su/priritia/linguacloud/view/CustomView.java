/*
 * Base for the app's compound views. Each constructor inflates the subclass's layout resource into
 * this FrameLayout and passes the result straight to build. Because build runs inside the
 * superclass constructor, subclass field initializers and constructor bodies have not run yet, so
 * build can rely only on the inflated hierarchy. The class also offers a three-step rotate shake
 * chained through ICommand callbacks, plus helpers that set layout params.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.viewlisteners.AnimationEndListener;

public abstract class CustomView extends FrameLayout {

    public CustomView(@NonNull Context context) {
        super(context);
        build(getLayout());
    }

    public CustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        build(getLayout());
    }

    public CustomView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build(getLayout());
    }

    protected abstract void build(FrameLayout layout);

    @LayoutRes
    protected abstract int getLayoutRes();

    protected FrameLayout getLayout() {
        // Inflating with this as root attaches the layout's views to this FrameLayout and returns
        // the root, which is this view itself, so the cast holds.
        return (FrameLayout) LayoutInflater.from(getContext()).inflate(getLayoutRes(), this);
    }

    /**
     * Runs three rotations back to back, each started from the previous one's end callback: 0 to
     * 15 with duration 50, 15 to -15 with 100, then -15 to 0 with 50. A null endListener is
     * skipped at the end.
     */
    protected void shake(final View view, final ICommand<Boolean> endListener) {
        shake(view, 50, 0, 15, new ICommand<Boolean>() {
            @Override
            public void exec(Boolean data) {
                shake(view, 100, 15, -15, new ICommand<Boolean>() {
                    @Override
                    public void exec(Boolean data) {
                        shake(view, 50, -15, 0, new ICommand<Boolean>() {
                            @Override
                            public void exec(Boolean data) {
                                if (endListener != null)
                                    endListener.exec(true);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Unlike the protected overload, this one needs a non-null endListener, because onAnimationEnd
     * calls it without a check.
     */
    private void shake(final View view, long duration, float start, float end, final ICommand<Boolean> endListener) {
        RotateAnimation rotateAnimation = Utils.getRotateAnimation(duration, start, end);
        rotateAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                endListener.exec(true);
            }
        });
        view.startAnimation(rotateAnimation);
    }

    /**
     * These helpers replace the view's layout params with plain ViewGroup.LayoutParams using the
     * given width and height modes.
     */
    protected void setMatchWrap() {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void setWrapWrap() {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void setMatchMatch() {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
