/*
 * A list row that shows one Consts.Action as a line of text. build binds the single TextView, and
 * setData copies the action's text into it on every bind.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;

public class SimpleCustomDialogView extends CustomListItemView<Consts.Action> {
    private static final String TAG = SimpleCustomDialogView.class.getSimpleName();
    private TextView text;

    public SimpleCustomDialogView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleCustomDialogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleCustomDialogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_simple_string_rb;
    }

    @Override
    protected void build(FrameLayout root) {
        text = root.findViewById(R.id.tvSimple);
    }

    /**
     * Only the text is used; nothing from the action is stored, so the row keeps no state between
     * binds.
     */
    @Override
    public void setData(Consts.Action action) {
        text.setText(action.getText());
    }
}
