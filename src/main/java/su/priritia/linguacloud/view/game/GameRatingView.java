/*
 * Reuses RatingView with game-screen resources: its own layout and the drawables for active and
 * default stars.
 */
package su.priritia.linguacloud.view.game;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.view.RatingView;

public class GameRatingView extends RatingView {

    public GameRatingView(@NonNull Context context) {
        super(context);
    }

    public GameRatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameRatingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_game_rating;
    }

    /**
     * Only resource ids change here; no drawing logic is overridden, so star behaviour comes
     * entirely from RatingView.
     */
    @Override
    protected int getStarActive() {
        return R.drawable.game_rating_active;
    }

    @Override
    protected int getStarDefault() {
        return R.drawable.game_rating_default;
    }
}
