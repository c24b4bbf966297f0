/*
 * Placeholder list row shown for a LoadingModel entry; it only inflates view_loading_item at full
 * width and wrapped height.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.LoadingModel;

public class LoadingItemView extends CustomListItemView<LoadingModel> {

    public LoadingItemView(@NonNull Context context) {
        this(context, null);
    }

    public LoadingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    /**
     * Nothing to bind: the row displays nothing from the model, and build has no child views to
     * look up.
     */
    @Override
    public void setData(LoadingModel model) {

    }

    @Override
    protected void build(FrameLayout container) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_loading_item;
    }
}
