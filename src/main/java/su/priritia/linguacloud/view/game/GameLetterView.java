/*
 * Shows one keyboard letter tile that mirrors its Letter. The text is set once, selection is shown
 * as half transparency, and a shake request plays the shake on the text view. Click listeners go
 * to the inner text view rather than to this container.
 */
package su.priritia.linguacloud.view.game;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.collect.Letter;
import su.priritia.linguacloud.view.CustomListItemView;

public class GameLetterView extends CustomListItemView<Letter> {

    private static final String TAG = GameLetterView.class.toString();
    @DrawableRes
    private static final int DEFAULT_BACKGROUND = R.drawable.white_corners_4_bg;
    @DrawableRes
    private static final int SELECTED_BACKGROUND = R.drawable.white_transparent_corners_4_bg;

    private FrameLayout root;
    private TextView tvLetter;

    public GameLetterView(@NonNull Context context) {
        super(context);
    }

    public GameLetterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameLetterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // Redirected to the inner text view, so taps on the letter text reach the listener; this
        // relies on build having set tvLetter.
        tvLetter.setOnClickListener(l);
    }

    @Override
    protected void build(FrameLayout root) {
        tvLetter = (TextView) root.findViewById(R.id.tvLetter);
        this.root = (FrameLayout) root.findViewById(R.id.frameRoot);
    }

    @Override
    public void setData(Letter data) {
        tvLetter.setText(data.text);
        // Applies the current selection before the listener is added, so a tile built for a letter
        // that is already selected starts dimmed.
        setSelected2(data.isSelected());

        data.addSelectListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean value) {
                Log.v(TAG, "SelectListener: " + value);
                setSelected2(value);
            }
        });
        data.setShakeListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean value) {
                shake();
            }
        });
    }

    /**
     * Sets the text only and attaches no Letter listeners, so the tile does not follow selection
     * or shake changes.
     */
    public void setData(String text) {
        tvLetter.setText(text);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Does not call super, so View's selected state stays unchanged and only the background
        // drawable swaps.
        tvLetter.setBackgroundDrawable(getResources().getDrawable(isSelected ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND));
    }

    /**
     * Dims the whole tile through root's alpha, unlike the setSelected override, which changes the
     * background instead.
     */
    public void setSelected2(boolean isSelected) {
        root.setAlpha(isSelected ? 0.5f : 1);
    }

    private void shake(){
        // Nothing has to happen after the shake, so the completion callback is empty.
        shake(tvLetter, new ICommand<Boolean>() {
            @Override
            public void exec(Boolean value) {

            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_game_letter;
    }
}
