/*
 * Settings row whose label comes from the first attribute of the ParentControlView styleable and
 * whose active state is shown only through opacity. The constructor reads that attribute, recycles
 * the TypedArray, then writes the label, so the text view found in build must exist by that point.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;

public class ParentControlView extends CustomView{

    /**
     * setActive switches between full and half opacity; setAlpha changes only appearance, so the
     * row stays clickable in both states.
     */
    private static final float ACTIVE = 1;
    private static final float INACTIVE = 0.5f;

    private TextView name;
    private String settingName;

    public ParentControlView(@NonNull Context context) {
        this(context, null);
    }

    public ParentControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentControlView(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ParentControlView, defStyleAttr, 0);

        // Index 0 is the first attribute declared in the styleable; the text is copied to a String
        // before the TypedArray is recycled.
        settingName = ta.getText(0).toString();
        ta.recycle();

        setName();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_setting;
    }

    @Override
    protected void build(FrameLayout v) {
        name = v.findViewById(R.id.tvSettingName);
    }

    private void setName() {
        name.setText(settingName);
    }

    public void setActive(boolean active) {
        if (active) {
            setAlpha(ACTIVE);
        } else {
            setAlpha(INACTIVE);
        }
    }
}
