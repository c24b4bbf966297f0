/*
 * Draws up to four horizontal proportion bars, green, light green, blue and orange, held in
 * LinearLayouts looked up by build. Every bar is redrawn the same way. The layout is cleared and
 * its weightSum set to the total. Then a coloured view weighted by the count is added, plus a
 * transparent filler weighted by the rest. The three setData overloads choose which bars to
 * redraw, and bars an overload does not touch keep what they last showed.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import su.priritia.linguacloud.R;

public class QuadProgressView extends CustomView {

    private static final String TAG = "QuadProgressView";

    private LinearLayout green;
    private LinearLayout lightGreen;
    private LinearLayout blue;
    private LinearLayout orange;

    public QuadProgressView(@NonNull Context context) {
        this(context, null);
    }

    public QuadProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuadProgressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout layout) {
        green = (LinearLayout) layout.findViewById(R.id.llGreen);
        lightGreen = (LinearLayout) layout.findViewById(R.id.llLightGreen);
        blue = (LinearLayout) layout.findViewById(R.id.llBlue);
        orange = (LinearLayout) layout.findViewById(R.id.llOrange);

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_quadro_progress;
    }

    /**
     * Redraws the green, light green and blue bars against reviewedWordsCount and leaves the
     * orange bar as it was. Example: 100 reviewed, 30 well known, 20 probably known and 10 in
     * learning fill 30%, 20% and 10% of their bars.
     */
    public void setData(int reviewedWordsCount, int wellKnown, int probablyKnown, int learnStage){
        setGreen(wellKnown, reviewedWordsCount);
        setLightGreen(probablyKnown, reviewedWordsCount);
        setBlue(learnStage, reviewedWordsCount);
    }

    /**
     * Same as the four-argument form, plus the orange bar for encountered words against the same
     * total.
     */
    public void setData(int reviewedWordsCount, int wellKnown, int probablyKnown, int learnStage, int encountered){
            setGreen(wellKnown, reviewedWordsCount);
            setLightGreen(probablyKnown, reviewedWordsCount);
            setBlue(learnStage, reviewedWordsCount);
            setOrange(encountered, reviewedWordsCount);
    }

        /**
         * Only the orange bar is redrawn here, using the progress_orange2 drawable, as encountered
         * words out of the lesson's words.
         */
        public void setData(int wordsFromLesson, int encounteredInLesson) {
        setOrange2(encounteredInLesson, wordsFromLesson);
    }

    private void setOrange2(int countPassed, int countAll){
        // Clamps so the bar never goes past full: 12 encountered out of 10 lesson words draws
        // weight 10 with a filler of weight 0.
        if(countPassed > countAll) countPassed = countAll;
        orange.removeAllViews();
        // If countAll is 0, both weights end up 0; LinearLayout treats a weightSum of 0 as unset
        // and uses the weight total, so nothing is filled.
        orange.setWeightSum(countAll);
        // This local named blue shadows the field blue inside this method only; it is the filled
        // orange part.
        View blue = new View(getContext());
        blue.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.progress_orange2));
        LinearLayout.LayoutParams blueParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        blueParam.weight = countPassed;
        blue.setLayoutParams(blueParam);

        View transparent = new View(getContext());
        transparent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_transparent));
        LinearLayout.LayoutParams transparentParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        transparentParam.weight = countAll - countPassed;
        transparent.setLayoutParams(transparentParam);

        orange.addView(blue);
        orange.addView(transparent);
    }

    /**
     * Same as setOrange2 but with the progress_orange drawable; the five-argument setData uses it.
     */
    private void setOrange(int countPassed, int countAll){
        if(countPassed > countAll) countPassed = countAll;
        orange.removeAllViews();
        orange.setWeightSum(countAll);
        View blue = new View(getContext());
        blue.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.progress_orange));
        LinearLayout.LayoutParams blueParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        blueParam.weight = countPassed;
        blue.setLayoutParams(blueParam);

        View transparent = new View(getContext());
        transparent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_transparent));
        LinearLayout.LayoutParams transparentParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        transparentParam.weight = countAll - countPassed;
        transparent.setLayoutParams(transparentParam);

        orange.addView(blue);
        orange.addView(transparent);
    }

    /**
     * Clamped like the orange bars, so a well-known count above the total fills the bar
     * completely.
     */
    private void setGreen(int countPassed, int countAll){
        if(countPassed > countAll) countPassed = countAll;
        green.removeAllViews();
        green.setWeightSum(countAll);
        View blue = new View(getContext());
        blue.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.progress_green));
        LinearLayout.LayoutParams blueParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        blueParam.weight = countPassed;
        blue.setLayoutParams(blueParam);

        View transparent = new View(getContext());
        transparent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_transparent));
        LinearLayout.LayoutParams transparentParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        transparentParam.weight = countAll - countPassed;
        transparent.setLayoutParams(transparentParam);

        green.addView(blue);
        green.addView(transparent);
    }

    /**
     * No clamping here, so callers must keep countPassed at or below countAll.
     */
    private void setLightGreen(int countPassed, int countAll){
        lightGreen.removeAllViews();
        lightGreen.setWeightSum(countAll);
        View blue = new View(getContext());
        blue.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.progress_light_green));
        LinearLayout.LayoutParams blueParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        blueParam.weight = countPassed;
        blue.setLayoutParams(blueParam);

        View transparent = new View(getContext());
        transparent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_transparent));
        LinearLayout.LayoutParams transparentParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        transparentParam.weight = countAll - countPassed;
        transparent.setLayoutParams(transparentParam);

        lightGreen.addView(blue);
        lightGreen.addView(transparent);
    }

    /**
     * Same precondition as setLightGreen; the local is named blueView because blue is the field
     * holding this bar's container.
     */
    private void setBlue(int countPassed, int countAll){
        blue.removeAllViews();
        blue.setWeightSum(countAll);
        View blueView = new View(getContext());
        blueView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.progress_light_blue));
        LinearLayout.LayoutParams blueParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        blueParam.weight = countPassed;
        blueView.setLayoutParams(blueParam);

        View transparent = new View(getContext());
        transparent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_transparent));
        LinearLayout.LayoutParams transparentParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        transparentParam.weight = countAll - countPassed;
        transparent.setLayoutParams(transparentParam);

        blue.addView(blueView);
        blue.addView(transparent);
    }


}
