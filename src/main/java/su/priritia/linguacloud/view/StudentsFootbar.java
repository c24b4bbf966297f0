/*
 * Provides a two-button bar for the student screens whose labels change with the current mode,
 * while taps go to a single FootbarListener. The click handlers are wired once in build and look
 * up the listener at tap time. The listener may therefore be set or replaced later, and taps made
 * before it is set are ignored. setState only relabels the buttons, so the listener must track
 * which mode is active to know what left and right mean.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;

public class StudentsFootbar extends CustomView {

    private static final String TAG = StudentsFootbar.class.getSimpleName();

    public interface FootbarListener {
        void onLeft();
        void onRight();
    }

    /**
     * Each constant pairs the string resources for the left and right labels. The outer class
     * reads these private fields directly because the enum is nested inside it.
     */
    public enum FootbarState {
        ST_LIST(R.string.delete, R.string.delete_all),
        REQUESTS_TOTAL(R.string.accept_all, R.string.decline_all),
        REQUEST_SELECTED(R.string.accept, R.string.decline);
        @StringRes private int left;
        @StringRes private int right;

        FootbarState(@StringRes int left, @StringRes int right) {
            this.left = left;
            this.right = right;
        }
    }

    private TextView left;
    private TextView right;

    private FootbarListener listener;

    public StudentsFootbar(@NonNull Context context) {
        this(context, null);
    }

    public StudentsFootbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentsFootbar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                   ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_students_footbar;
    }

    public void setFootbarListener(FootbarListener listener) { this.listener = listener; }

    @Override
    protected void build(FrameLayout layout) {
        left = (TextView) layout.findViewById(R.id.tvLeft);
        right = (TextView) layout.findViewById(R.id.tvRight);

        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLeft();
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRight();
            }
        });
    }

    /**
     * Needs left and right to be found by build first, since it writes straight into those two
     * text views.
     */
    public void setState(FootbarState state) {
        this.left.setText(state.left);
        this.right.setText(state.right);
    }
}
