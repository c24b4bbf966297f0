/*
 * Renders a CheckableItem of Integer as a single radio button from view_simple_int_rb. The number
 * becomes its label and the item supplies its checked state.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.CheckableItem;

public class IntegerRBVariant extends CustomListItemView<CheckableItem<Integer>> {

    private static final String TAG = IntegerRBVariant.class.getSimpleName();
    private RadioButton rb;

    public IntegerRBVariant(@NonNull Context context) {
        this(context, null);
    }

    public IntegerRBVariant(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntegerRBVariant(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    /**
     * Every bind sets both the text and the checked state, so a reused row carries nothing over; a
     * null Integer shows as the text null through String.valueOf(Object).
     */
    @Override
    public void setData(CheckableItem<Integer> data) {
        rb.setText(String.valueOf(data.getItem()));
        rb.setChecked(data.isChecked());
    }

    @Override
    protected void build(FrameLayout layout) {
        rb = layout.findViewById(R.id.simpleRb);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_simple_int_rb;
    }
}
