/*
 * Same vertical entrance as the downward animator but with the opposite overshoot: from its
 * measured height to -30, then 10, then 0.
 */
package su.priritia.linguacloud.helper;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class BounceToUpAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        getAnimatorAgent()
                .play(ObjectAnimator.ofFloat(target, "translationY", new float[]{target.getMeasuredHeight(), -30, 10, 0}));
    }
}
