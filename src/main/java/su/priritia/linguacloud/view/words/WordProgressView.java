/*
 * Draws a word's learning badge: an oval background plus an optional arc indicator. setData picks
 * the case from the state code: 3012 and 3014 show the arc and derive its look from score through
 * setProgress, 3011 shows a blue oval, and 3010, 3013 and any other code show a green oval with
 * the arc hidden. build must run first to find both views.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.view.CustomView;

public class WordProgressView extends CustomView {

    @ColorRes
    private static final int GREEN = R.color.app_color_6;

    @ColorRes
    private static final int ORANGE = R.color.app_color_5;

    @DrawableRes
    private static final int BLUE_OVAL = R.drawable.oval_blue;

    @DrawableRes
    private static final int ORANGE_OVAL = R.drawable.oval_orange;

    @DrawableRes
    private static final int GREEN_OVAL = R.drawable.oval_green;

    @DrawableRes
    private static final int GRAY_OVAL = R.drawable.oval_gray;

    private View vgMain;
    private View vgProgressIndicator;

    public WordProgressView(@NonNull Context context) {
        super(context);
    }

    public WordProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WordProgressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int attr) {
        super(context, attrs, attr);
    }


    @Override
    protected void build(FrameLayout root) {
        vgMain = root.findViewById(R.id.vgMain);
        vgProgressIndicator = root.findViewById(R.id.vgProgressIndicator);
    }

    /**
     * Each branch sets the indicator's visibility explicitly, so a recycled badge does not keep
     * the arc of a previous word.
     */
    public void setData(int state, int score) {
        if (state == 3012) {
            vgProgressIndicator.setVisibility(View.VISIBLE);
            setProgress(score);
        } else if (state == 3014) {
            vgProgressIndicator.setVisibility(View.VISIBLE);
            setProgress(score);
        } else if (state == 3010) {
            vgProgressIndicator.setVisibility(View.GONE);
            vgMain.setBackground(getResources().getDrawable(GREEN_OVAL));

        } else if (state == 3011) {
            vgProgressIndicator.setVisibility(View.GONE);
            vgMain.setBackground(getResources().getDrawable(BLUE_OVAL));

        } else if (state == 3013) {
            vgProgressIndicator.setVisibility(View.GONE);
            vgMain.setBackground(getResources().getDrawable(GREEN_OVAL));

        } else {
            vgProgressIndicator.setVisibility(View.GONE);
            vgMain.setBackground(getResources().getDrawable(GREEN_OVAL));
        }
    }

    /**
     * Sets the oval and the arc together from one score; e.g. score 150 gives an orange oval and a
     * green arc with sweep (150 - 100) * 3.6 = 180, score 50 a gray oval and an orange arc of 180.
     */
    private void setProgress(int progress) {
        vgMain.setBackgroundDrawable(getResources().getDrawable(getMainDrawable(progress)));
        // The arc drawable is built by Utils.createArc from the fixed value 270, the computed
        // sweep and the colour resource.
        vgProgressIndicator.setBackgroundDrawable(Utils.createArc(getContext(),
                270f, getSweepAngle(progress), getProgressColor(progress)));
    }

    @DrawableRes
    private int getMainDrawable(int progress) {
        // Up to and including 100 the background is gray; above 100 it turns orange.
        return progress <= 100 ? GRAY_OVAL : ORANGE_OVAL;
    }

    @ColorRes
    private int getProgressColor(int progress) {
        // The arc is orange up to 100 and green above, so the second hundred points is drawn in a
        // new colour over the orange oval.
        return progress <= 100 ? ORANGE : GREEN;
    }


    /**
     * Maps each hundred points to a full 360-degree turn: 100 gives 360, 101 gives 3.6, 199 gives
     * 356.4, and 200 or more is capped at 360.
     */
    private float getSweepAngle(int progress) {
        return progress >= 200 ? 360 : (progress > 100 ? (progress - 100) * 3.6f : progress * 3.6f);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_word_progress;
    }

}
