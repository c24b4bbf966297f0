/*
 * A RatingView variant for library lists that only swaps resources. It supplies its own layout,
 * view_lib_list_rating, plus the star_active and star_default drawables that RatingView requests
 * through these overrides.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import su.priritia.linguacloud.R;

public class LibListRatingView extends RatingView {

    public LibListRatingView(@NonNull Context context) {
        super(context);
    }

    public LibListRatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LibListRatingView(@NonNull Context context, @Nullable AttributeSet attrs,
                         @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_lib_list_rating;
    }

    /**
     * Supplies the drawable for active stars; getStarDefault supplies the one for default stars.
     */
    @Override
    protected int getStarActive() {
        return R.drawable.star_active;
    }

    @Override
    protected int getStarDefault() {
        return R.drawable.star_default;
    }
}
