/*
 * Slides a view vertically: it starts offset by its measured height, overshoots to 30, swings back
 * to -10 and settles at 0.
 */
package su.priritia.linguacloud.helper;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class BounceToDownAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        getAnimatorAgent()
                .play(ObjectAnimator.ofFloat(target, "translationY", new float[]{target.getMeasuredHeight(), 30, -10, 0}));
    }
}
