/*
 * List-item view that inflates a fixed header layout at parent width and wrapped height. It binds
 * no child views and leaves setData empty, so it shows the same content whatever OtherLinkHeader
 * it receives.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.OtherLinkHeader;

public class OtherLinkHeaderView extends CustomListItemView<OtherLinkHeader> {

    public OtherLinkHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public OtherLinkHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtherLinkHeaderView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_other_link_header;
    }

    @Override
    protected void build(FrameLayout v) {
    }

    @Override
    public void setData(OtherLinkHeader otherLinkHeader) {
    }
}
