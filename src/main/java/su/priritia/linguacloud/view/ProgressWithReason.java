/*
 * Progress layout with a line of text that says why the user is waiting; setReason replaces that
 * text and needs build to have run first.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;

public class ProgressWithReason extends CustomView {

    private TextView reason;

    public ProgressWithReason(@NonNull Context context) {
        this(context, null);
    }

    public ProgressWithReason(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWithReason(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATCH_PARENT in both directions makes the view fill its parent when it is added from
        // code without layout params of its own.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }






    @Override
    protected void build(FrameLayout layout) {
        reason = (TextView) layout.findViewById(R.id.tvReason);
    }

    public void setReason(String reasonText){
        reason.setText(reasonText);
    }



    @Override
    protected int getLayoutRes() {
        return R.layout.progress_dialog_reason;
    }
}
