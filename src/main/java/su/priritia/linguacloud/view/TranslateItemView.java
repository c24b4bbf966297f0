/*
 * Shows a name next to a close icon in the view_translate_item layout, with the view wrapping its
 * content in both directions. build looks up the name text and the close image, and makes a click
 * on the image call the CloseListener if one is set. The name can be set from a string or a
 * resource id and read back as a String from the text view.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.priritia.linguacloud.R;

public class TranslateItemView extends CustomView {
    private static final String TAG = TranslateItemView.class.getSimpleName();
    private TextView name;
    private ImageView close;
    private CloseListener listener;

    public TranslateItemView(@NonNull Context context) {
        this(context, null);
    }

    public TranslateItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_translate_item;
    }

    @Override
    protected void build(FrameLayout root) {
        name = root.findViewById(R.id.tvName);
        close = root.findViewById(R.id.ivClose);

        // The listener field is read on each click, so setCloseListener works whether it is called
        // before or after build. When no listener is set, the click is ignored.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.close();
            }
        });
    }

    public void setName(@StringRes int resId) {
        name.setText(resId);
    }

    public void setName(String name) {
        Log.v(TAG, "setName: " + name);
        this.name.setText(name);
    }

    public void setCloseListener(CloseListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the text currently shown, including text that was set from a resource id.
     */
    public String getName() {
        return name.getText().toString();
    }

    public interface CloseListener {
        void close();
    }
}
