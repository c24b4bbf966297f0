/*
 * A two-option radio bar that starts with the task option checked and reports each tap on either
 * option to an optional RadioListener. Only taps are forwarded, so the initial check set in code
 * never notifies the listener; no listener could be set yet in any case, because build runs inside
 * the CustomView constructor.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import su.priritia.linguacloud.R;

public class GroupResultButtonBar extends CustomView {

    private RadioButton rbTask;
    private RadioButton rbTime;

    private RadioListener listener;

    public GroupResultButtonBar(@NonNull Context context) {
        super(context);
    }

    public GroupResultButtonBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupResultButtonBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_group_button_bar;
    }

    @Override
    protected void build(FrameLayout layout) {
        // These lookups use this view's findViewById rather than the passed layout; both reach the
        // same children because the layout was inflated into this view.
        rbTask = (RadioButton) findViewById(R.id.rbTask);
        rbTime = (RadioButton) findViewById(R.id.rbTime);

        rbTask.setChecked(true);

        // A click listener rather than a checked-change listener is used, so tapping an option
        // that is already checked still reports it.
        rbTask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTaskListener();
            }
        });

        rbTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTimeListener();
            }
        });
    }

    /**
     * The field is read at click time, so the listener can be replaced later, and setting null
     * silences taps.
     */
    public void setRadioListener(RadioListener listener) {
        this.listener = listener;
    }

    public interface RadioListener {
        void onTaskListener();

        void onTimeListener();
    }
}
