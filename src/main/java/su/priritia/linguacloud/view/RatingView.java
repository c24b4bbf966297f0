/*
 * Base class for five-star rating widgets. Subclasses supply the active and default star
 * drawables. setRating first resets all five stars to the default, then lights stars from the
 * first up to the whole part of the rating. The star ImageViews are found by build and must exist
 * before setRating is called.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import su.priritia.linguacloud.R;

public abstract class RatingView extends CustomView {

    protected ImageView star_1;
    protected ImageView star_2;
    protected ImageView star_3;
    protected ImageView star_4;
    protected ImageView star_5;


    public RatingView(@NonNull Context context) {
        super(context);
    }

    public RatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout layout) {
        star_1 = (ImageView) layout.findViewById(R.id.star_1);
        star_2 = (ImageView) layout.findViewById(R.id.star_2);
        star_3 = (ImageView) layout.findViewById(R.id.star_3);
        star_4 = (ImageView) layout.findViewById(R.id.star_4);
        star_5 = (ImageView) layout.findViewById(R.id.star_5);
    }

    /**
     * The rating is truncated, not rounded: 3.7 lights three stars and 0.9 lights none. Values
     * above 5 or below 1 match no case, so every star stays default; for example, 6.0 shows no lit
     * stars.
     */
    public void setRating(double rating){
        @DrawableRes final int STAR_ACTIVE = getStarActive();
        @DrawableRes final int STAR_DEFAULT = getStarDefault();
        // Resetting all five first lets a lower rating after a higher one turn stars back off,
        // since the switch only ever lights stars.
        star_1.setImageDrawable(getResources().getDrawable(STAR_DEFAULT));
        star_2.setImageDrawable(getResources().getDrawable(STAR_DEFAULT));
        star_3.setImageDrawable(getResources().getDrawable(STAR_DEFAULT));
        star_4.setImageDrawable(getResources().getDrawable(STAR_DEFAULT));
        star_5.setImageDrawable(getResources().getDrawable(STAR_DEFAULT));
        // Falls through so that every star up to the rating is lit
        switch ((int)rating){
            case 5:
                star_5.setImageDrawable(getResources().getDrawable(STAR_ACTIVE));
            case 4:
                star_4.setImageDrawable(getResources().getDrawable(STAR_ACTIVE));
            case 3:
                star_3.setImageDrawable(getResources().getDrawable(STAR_ACTIVE));
            case 2:
                star_2.setImageDrawable(getResources().getDrawable(STAR_ACTIVE));
            case 1:
                star_1.setImageDrawable(getResources().getDrawable(STAR_ACTIVE));
        }
    }

    /**
     * Drawable for unlit stars; each setRating call fetches it again.
     */
    @DrawableRes protected abstract int getStarDefault();

    /**
     * Drawable for lit stars, fetched once per setRating call and used for every star the switch
     * reaches.
     */
    @DrawableRes protected abstract int getStarActive();
}
