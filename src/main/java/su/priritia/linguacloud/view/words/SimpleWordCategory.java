/*
 * Shows a single category label whose text can be set either from a String or from a string
 * resource id.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.view.CustomView;

public class SimpleWordCategory extends CustomView {

    private static final String TAG = "SimpleWordCategory";

    private TextView type;

    public SimpleWordCategory(@NonNull Context context) {
        super(context);
    }

    public SimpleWordCategory(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor calls setMatchWrap; the one- and two-argument constructors go straight
     * to super and skip it.
     */
    public SimpleWordCategory(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected void build(FrameLayout root) {
        type = root.findViewById(R.id.tvType);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_simple_word_category;
    }

    public void setText(String text) {
        type.setText(text);
    }

    /**
     * The resource overload lets the TextView resolve the string itself, so callers need no
     * Resources lookup.
     */
    public void setText(@StringRes int strId) {
        type.setText(strId);
    }
}
