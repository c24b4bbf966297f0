/*
 * Inflates the static legend row view_group_res_legend at full width and wrapped height. It keeps
 * no references into the layout and ignores the ListLegend it is given.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.ListLegend;

public class LegendGroupResView extends CustomListItemView<ListLegend> {

    public LegendGroupResView(@NonNull Context context) {
        this(context, null);
    }

    public LegendGroupResView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LegendGroupResView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Nothing to bind, since no child view changes after inflation.
     */
    @Override
    protected void build(FrameLayout layout) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_group_res_legend;
    }

    /**
     * The legend content is fixed by the layout, so the data passed in is never read and null is
     * accepted as well.
     */
    @Override
    public void setData(ListLegend data) {

    }
}
