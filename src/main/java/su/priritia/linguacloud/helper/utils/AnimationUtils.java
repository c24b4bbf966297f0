/*
 * Animates a view's height open or shut: each effect builds an Animation whose applyTransformation
 * rewrites the layout height on every frame and requests a new layout. The shorter overloads
 * forward to the full method with a null listener. The overloads without a duration derive it from
 * the view's last measured height. The view must already have layout params, since every frame
 * writes their height.
 */
package su.priritia.linguacloud.helper.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import su.priritia.linguacloud.helper.viewlisteners.AnimationEndListener;

public class AnimationUtils {

    public static void expand(final View v, long duration) {
        expand(v, duration, null);
    }

    /**
     * The duration is the measured height divided by screen density, so 300 px on a density-2
     * screen gives 150 ms; a view not yet measured gives 0 ms.
     */
    public static void expand(final View v) {
        expand(v, (int) (v.getMeasuredHeight() / v.getContext().getResources().getDisplayMetrics().density), null);
    }

    public static void expand(final View v, long duration, AnimationEndListener listener) {
        // Measures the view first so the final height is known before the height is forced small.
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Setting the height to 1 px before making the view visible makes it appear collapsed
        // before the first frame runs.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hands sizing back to WRAP_CONTENT instead of the measured pixels,
                // so the view can still follow later content changes; earlier frames scale the
                // target, e.g. 200 px at 0.25 gives 50 px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration);
        if (listener != null) {
            a.setAnimationListener(listener);
        }
        v.startAnimation(a);
    }
    public static void expandMatchParent(final View v, long duration) {
        expandMatchParent(v, duration, null);
    }

    public static void expandMatchParent(final View v) {
        expandMatchParent(v, (int) (v.getMeasuredHeight() / v.getContext().getResources().getDisplayMetrics().density), null);
    }

    /**
     * Works like expand but starts at height 0 and ends at MATCH_PARENT, so the view finally fills
     * its parent whatever height was measured.
     */
    public static void expandMatchParent(final View v, long duration, AnimationEndListener listener) {
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.MATCH_PARENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration);
        if (listener != null) {
            a.setAnimationListener(listener);
        }
        v.startAnimation(a);
    }

    public static void collapse(final View v, long duration) {
        collapse(v, duration, null);
    }

    public static void collapse(final View v) {
        collapse(v, (int) (v.getMeasuredHeight() / v.getContext().getResources().getDisplayMetrics().density), null);
    }

    /**
     * Shrinks from the current measured height, so a view never measured starts from 0.
     */
    public static void collapse(final View v, long duration, final  AnimationEndListener animationEndListener) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view with GONE rather than setting height 0, so the
                // layout height stays at its last interpolated value; earlier frames subtract the
                // scaled share, e.g. 200 px at 0.25 gives 150 px.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration);
        if (animationEndListener != null) {
            a.setAnimationListener(animationEndListener);
        }
        v.startAnimation(a);
    }
}
