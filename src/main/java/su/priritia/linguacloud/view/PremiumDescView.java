/*
 * List-item view that inflates a fixed layout at parent width and wrapped height. It binds no
 * child views and setData ignores its ListsAndFoldersItem, so its content comes entirely from the
 * layout resource.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.ListsAndFoldersItem;

public class PremiumDescView extends CustomListItemView<ListsAndFoldersItem>{

    public PremiumDescView(@NonNull Context context) {
        this(context, null);
    }

    public PremiumDescView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PremiumDescView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_prem_desc;
    }

    @Override
    protected void build(FrameLayout v) {
    }

    @Override
    public void setData(ListsAndFoldersItem item) {
    }
}
