/*
 * Implements a three-way radio selector whose centre option is checked when the bar is built. Each
 * later change of the checked button reaches onChecked, which maps the checked id to one of three
 * CloseListener callbacks. Nothing is reported until a listener is set.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import su.priritia.linguacloud.R;

public class CloseButtonBar extends CustomView {

    private static final String TAG = "CloseButtonBar";
    private RadioButton rbCenter;
    private RadioButton rbRight;
    private RadioButton rbLeft;
    private RadioGroup radioGroup;
    private CloseListener listener;

    public CloseButtonBar(@NonNull Context context) {
        super(context);
    }

    public CloseButtonBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseButtonBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout view) {
        radioGroup = view.findViewById(R.id.rgCloseBar);
        rbLeft = view.findViewById(R.id.rbCloseLeft);
        rbCenter = view.findViewById(R.id.rbCloseCenter);
        rbRight = view.findViewById(R.id.rbCloseRight);
        // Checked before the change listener is attached, so this initial selection triggers no
        // callback.
        rbCenter.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                onChecked(checkedId);
            }
        });
    }

    /**
     * Left and centre are matched by id, and any other id calls onRight. That includes -1, which
     * RadioGroup reports when its check is cleared.
     */
    private void onChecked(int checkedId) {
        if (listener == null) return;
        if (checkedId == rbLeft.getId()) {
            listener.onLeft();
        } else if (checkedId == rbCenter.getId()) {
            listener.onCenter();
        } else {
            listener.onRight();
        }
    }

    /**
     * The listener hears only later changes, not the selection already in place when it is set.
     */
    public void setCloseListener(CloseListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_close_bar;
    }

    /**
     * One callback for each radio button, called on the thread that changes the check.
     */
    public interface CloseListener {
        void onLeft();
        void onCenter();
        void onRight();
    }

}
