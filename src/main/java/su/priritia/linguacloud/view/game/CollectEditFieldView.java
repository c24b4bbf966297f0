/*
 * Shows the letters collected so far in a word-building game, next to a delete button whose click
 * listener the caller supplies. setData joins the text of each Letter in list order.
 * setDefaultState, setErrorState and setRightState recolour that text from color resources.
 */
package su.priritia.linguacloud.view.game;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.collect.Letter;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.CustomView;

public class CollectEditFieldView extends CustomView {

    private Button btDelete;
    private TextView tvEditedText;

    public CollectEditFieldView(@NonNull Context context) {
        this(context, null);
    }

    public CollectEditFieldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectEditFieldView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_collect_edit_field;
    }

    @Override
    protected void build(FrameLayout layout) {
        btDelete = layout.findViewById(R.id.btDelete);
        tvEditedText = layout.findViewById(R.id.tvEditedText);
    }

    @Override
    public void setClickable(boolean clickable) {
        this.btDelete.setClickable(clickable);
    }

    public void setDeleteListener(View.OnClickListener onDeleteListener) {
        btDelete.setOnClickListener(onDeleteListener);
    }

    public void setData(List<Letter> currentCollect) {
        // An empty list blanks the text; letters "c", "a", "t" end up shown as "cat".
        if (currentCollect.size() == 0) {
            clear();
        } else {
            StringBuffer word = new StringBuffer();
            for (Letter l : currentCollect) {
                word.append(l.text);
                // The text is set after every append, and the last pass leaves the full joined
                // string.
                tvEditedText.setText(word.toString());
            }
        }
    }

    public void clear() {
        tvEditedText.setText("");
    }

    public void setDefaultState() {
        setColor(R.color.white);
    }
    public void setErrorState() {
        setColor(R.color.app_color_20);
    }
    public void setRightState() {
        setColor(R.color.app_color_21);
    }

    /**
     * Takes a color resource id rather than a color value, and resolves it through getResources
     * before applying it.
     */
    private void setColor(@ColorRes int color) {
        tvEditedText.setTextColor(getResources().getColor(color));
    }
}
