/*
 * Adapter for Animation.AnimationListener whose start and repeat callbacks do nothing, so a
 * subclass needs only onAnimationEnd.
 */
package su.priritia.linguacloud.helper.viewlisteners;

import android.view.animation.Animation;

public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
