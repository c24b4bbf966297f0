/*
 * Draws one game indicator as an oval whose background follows the indicator's numeric state, and
 * repaints it whenever the indicator reports a new state.
 */
package su.priritia.linguacloud.view.game;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.GameIndicator;
import su.priritia.linguacloud.view.CustomListItemView;

public class GameIndicatorItemView extends CustomListItemView<GameIndicator> {

    @DrawableRes private static final int CURRENT_OVAL = R.drawable.oval_white;
    @DrawableRes private static final int DEFAULT_OVAL = R.drawable.oval_light_blue;
    @DrawableRes private static final int ERROR_OVAL = R.drawable.oval_red;
    @DrawableRes private static final int RIGHT_OVAL = R.drawable.oval_green;


    private View oval;

    public GameIndicatorItemView(@NonNull Context context) {
        super(context);
    }


    @Override
    public void setData(GameIndicator data) {
        // Applies the current state first, then registers a listener so that later state changes
        // repaint the oval.
        setState(data.getState());

        data.setStateChangeListener(new ICommand<Integer>() {
            @Override
            public void exec(Integer value) {
                setState(value);
            }
        });
    }

    @Override
    protected void build(FrameLayout root) {
        // setState dereferences oval, so setData only works after this method has run.
        oval = root.findViewById(R.id.oval);

    }

    // indicator states: 101 default, 102 current, 103 right, 104 error
    private void setState(int state){
        // Any value other than these four leaves the background as it was.
        switch (state){
            case 101:
                setBackground(DEFAULT_OVAL);
                break;
            case 102:
                setBackground(CURRENT_OVAL);
                break;
            case 103:
                setBackground(RIGHT_OVAL);
                break;
            case 104:
                setBackground(ERROR_OVAL);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void setBackground(@DrawableRes int drawable) {
        oval.setBackgroundDrawable(getResources().getDrawable(drawable));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_game_indicator_item;
    }
}
