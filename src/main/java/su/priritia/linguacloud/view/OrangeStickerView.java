/*
 * Shows a counter badge whose text is the given number and which disappears when that number is
 * zero. The layout is inflated through CustomView, build looks up the text view, and setData
 * relies on that text view being found.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;

public class OrangeStickerView extends CustomView {

    private static final String TAG = "OrangeStickerView";

    private TextView tvCount;
    private int count;

    public OrangeStickerView(@NonNull Context context) {
        this(context, null);
    }

    public OrangeStickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrangeStickerView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWrapWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_orange_sticker;
    }

    @Override
    protected void build(FrameLayout v) {
        tvCount = v.findViewById(R.id.tvNotificationCount);
    }

    public void setData(int count) {
        this.count = count;
        tvCount.setText(String.valueOf(this.count));

        // Zero removes the count from layout with GONE, while any other value, negatives included,
        // is shown as its decimal string.
        tvCount.setVisibility(this.count == 0 ? View.GONE : View.VISIBLE);
    }
}
