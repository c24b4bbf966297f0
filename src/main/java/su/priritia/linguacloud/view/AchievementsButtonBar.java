/*
 * Shows three radio buttons for cups, tasks and time, and reports which one the user clicks to a
 * single RadioListener. build finds the buttons, checks the task button as the starting state and
 * gives each button a click handler that forwards to the listener. The listener can be set or
 * replaced at any time with setRadioListener, and clicks made while it is null are ignored.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import su.priritia.linguacloud.R;

public class AchievementsButtonBar extends CustomView {
    private RadioGroup radioGroup;
    private RadioButton rbCup;
    private RadioButton rbTask;
    private RadioButton rbTime;
    private RadioListener listener;

    public AchievementsButtonBar(@NonNull Context context) {
        super(context);
    }

    public AchievementsButtonBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AchievementsButtonBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout view) {
        radioGroup = (RadioGroup) findViewById(R.id.rgAchievBar);
        rbCup = (RadioButton) findViewById(R.id.rbCup);
        rbTask = (RadioButton) findViewById(R.id.rbTask);
        rbTime = (RadioButton) findViewById(R.id.rbTime);
        // Setting the check in code does not fire the click handlers below, so the listener is not
        // told about the starting selection.
        rbTask.setChecked(true);
        // Click handlers, not a checked-change listener, drive the callbacks, so clicking the
        // button that is already checked still calls the listener again.
        rbCup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCupListener();
            }
        });
        rbTask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTaskListener();
            }
        });
        rbTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTimeListener();
            }
        });
    }

    public void setRadioListener(RadioListener listener) {
        this.listener = listener;
    }

    private void onChecked(@IdRes int checkedId) {
        if (listener == null) return;
        if (checkedId == rbCup.getId()) {
            listener.onCupListener();
        } else if (checkedId == rbTask.getId()) {
            listener.onTaskListener();
        } else {
            listener.onTimeListener();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_achievements_bar;
    }

    /**
     * One callback per button; exactly one of them is called for each click on a button.
     */
    public interface RadioListener {
        void onCupListener();
        void onTaskListener();
        void onTimeListener();
    }
}
