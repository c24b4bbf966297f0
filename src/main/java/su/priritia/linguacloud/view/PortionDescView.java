/*
 * List row that shows one line of text built from two string resources and the item's
 * portionNumber and portionCount. setData rebuilds the whole text on every call.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.PortionDesc;

public class PortionDescView extends CustomListItemView<PortionDesc> {

    private static final String TAG = "PortionDescView";

    private TextView desc;

    public PortionDescView(@NonNull Context context) {
        this(context, null);
    }

    public PortionDescView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortionDescView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_portion_desc;
    }

    @Override
    protected void build(FrameLayout v) {
        desc = v.findViewById(R.id.tvPortionDesc);
    }

    @Override
    public void setData(PortionDesc data) {
        makeDesc(data);
    }

    private void makeDesc(PortionDesc data) {
        String portion = getResources().getString(R.string.portion);
        int portionNumber = data.portionNumber;
        String from = getResources().getString(R.string.from);
        int portionCount = data.portionCount;

        // E.g. portionNumber 2 and portionCount 5 give the portion string, 2, the from string and
        // 5, joined by single spaces; the word order is fixed here rather than taken from a format
        // string, so it is the same in every locale.
        desc.setText(portion + " " + portionNumber + " " + from + " " + portionCount);
    }
}
