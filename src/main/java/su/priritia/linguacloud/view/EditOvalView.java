/*
 * Inflates view_oval_edit into itself through CustomView and adds nothing more: build is empty, so
 * no child views are looked up or wired, and the view has no state or behavior beyond what the
 * layout itself defines.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import su.priritia.linguacloud.R;

public class EditOvalView extends CustomView {
    public EditOvalView(@NonNull Context context) {
        super(context);
    }

    public EditOvalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditOvalView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_oval_edit;
    }

    @Override
    protected void build(FrameLayout layout) {

    }
}
