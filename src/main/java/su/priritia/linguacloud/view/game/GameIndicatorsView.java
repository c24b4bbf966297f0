/*
 * Lays out a row of indicator item views, one per GameIndicator, inside the container found in the
 * inflated layout. Each item binds to its own indicator, so this view only creates the items and
 * sizes them.
 */
package su.priritia.linguacloud.view.game;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.GameIndicator;
import su.priritia.linguacloud.view.CustomView;

public class GameIndicatorsView extends CustomView {

    private LinearLayout container;


    public GameIndicatorsView(@NonNull Context context) {
        super(context);
    }

    public GameIndicatorsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameIndicatorsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void build(FrameLayout root) {
        // container must be set before setData, which adds views to it.
        container = (LinearLayout) root.findViewById(R.id.indicatorsContainer);
    }

    /**
     * Appends without removing earlier children, so a second call adds another full set; an empty
     * list adds nothing.
     */
    public void setData(List<GameIndicator> indicatorsList) {
        for (GameIndicator item : indicatorsList) {
            addIndicator(item);
        }
    }

    private void addIndicator(GameIndicator data) {
        GameIndicatorItemView view = new GameIndicatorItemView(getContext());
        view.setData(data);

        // A zero width with weight 1 gives every indicator an equal share of the container's width
        // when the container lays out horizontally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        view.setLayoutParams(params);

        container.addView(view);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_game_indicators;
    }
}
