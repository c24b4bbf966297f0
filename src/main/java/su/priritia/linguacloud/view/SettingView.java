/*
 * Shows one setting name, taken from an XML attribute, in a label inflated from its layout. The
 * name label must already be bound by build when the constructor calls setName, because the text
 * is copied in right there.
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

public class SettingView extends CustomView {
    private static final String TAG = SettingView.class.getSimpleName();

    private String settingName;
    private TextView name;

    public SettingView(@NonNull Context context) {
        this(context, null);
    }

    public SettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingView, defStyleAttr, 0);
        // Reads the text attribute at index 0 only once; nothing else updates settingName, so the
        // label shows only what the XML gave.
        settingName = array.getText(0).toString();
        array.recycle();

        setName();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_setting;
    }

    @Override
    protected void build(FrameLayout root) {
        name = root.findViewById(R.id.tvSettingName);
    }

    private void setName() {
        name.setText(settingName);
    }
}
