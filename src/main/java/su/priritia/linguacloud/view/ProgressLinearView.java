/*
 * Draws two horizontal progress bars against the same total: a medium bar for common plus current
 * passes, and a full bar for common passes only. Each bar is a LinearLayout that is emptied and
 * refilled on every setData call. It gets a coloured view and a transparent filler whose weights
 * split the width between passed and remaining.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import su.priritia.linguacloud.R;

public class ProgressLinearView extends CustomView {

    private static final String TAG = ProgressLinearView.class.toString();

    private LinearLayout llMedium;
    private LinearLayout llFull;

    public ProgressLinearView(@NonNull Context context) {
        super(context);
    }

    public ProgressLinearView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressLinearView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout layout) {
        llMedium =(LinearLayout) layout.findViewById(R.id.llMedium);
        llFull =(LinearLayout) layout.findViewById(R.id.llFull);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_linear_progress;
    }

    /**
     * Example: wholeWays 20, commonPassed 5, currentPassed 3 gives the medium bar 8 of 20 (40% of
     * its width) and the full bar 5 of 20 (25%). It must be called after build, with both passed
     * sums within wholeWays.
     */
    public void setData(int wholeWays, int commonPassed, int currentPassed){
        setMedium(commonPassed+currentPassed, wholeWays);
        setFull(commonPassed, wholeWays);
    }

    /**
     * removeAllViews first makes repeated calls replace the two children instead of piling them
     * up. With weightSum set to countAll and child widths of 0, each child gets weight/countAll of
     * the width. If countAll is 0, LinearLayout treats the sum as unset and uses the weight total,
     * so nothing is filled; countPassed must not exceed countAll.
     */
    private void setMedium(int countPassed, int countAll){
        llMedium.removeAllViews();
        llMedium.setWeightSum(countAll);
        View blue = new View(getContext());
        blue.setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_medium));
        LinearLayout.LayoutParams blueParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        blueParam.weight = countPassed;
        blue.setLayoutParams(blueParam);

        View transparent = new View(getContext());
        transparent.setBackgroundColor(getResources().getColor(R.color.app_transparent));
        LinearLayout.LayoutParams transparentParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        // Remaining share; for example countAll 20 and countPassed 8 leaves a filler of weight 12.
        transparentParam.weight = countAll - countPassed;
        transparent.setLayoutParams(transparentParam);

        llMedium.addView(blue);
        llMedium.addView(transparent);
    }

    /**
     * Same construction as setMedium, but the filled part uses the progress_full drawable.
     */
    private void setFull(int countPassed, int countAll){
        llFull.removeAllViews();
        llFull.setWeightSum(countAll);
        View blue = new View(getContext());
        blue.setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_full));
        LinearLayout.LayoutParams blueParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        blueParam.weight = countPassed;
        blue.setLayoutParams(blueParam);

        View transparent = new View(getContext());
        transparent.setBackgroundColor(getResources().getColor(R.color.app_transparent));
        LinearLayout.LayoutParams transparentParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        transparentParam.weight = countAll - countPassed;
        transparent.setLayoutParams(transparentParam);

        llFull.addView(blue);
        llFull.addView(transparent);
    }



}
