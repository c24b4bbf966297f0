/*
 * Shows a MediaLinkItem's name as one list row. Click handling goes to an inner background group
 * rather than to the item view itself. All three overrides use child views that build stores, so
 * build has to run before any of them is called.
 */
package su.priritia.linguacloud.view.medialinks;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.medialinks.MediaLinkItem;
import su.priritia.linguacloud.view.CustomListItemView;

public class MediaLinkItemView extends CustomListItemView<MediaLinkItem> {

    private ViewGroup vgBackground;
    private TextView tvLinkType;

    public MediaLinkItemView(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // Forwards the listener to the background group, so the tappable area is that group and
        // the outer view keeps no listener of its own. A call made before build has run would find
        // the field still null.
        vgBackground.setOnClickListener(l);
    }

    @Override
    protected void build(FrameLayout root) {
        vgBackground = root.findViewById(R.id.vgBackground);
        tvLinkType = root.findViewById(R.id.tvLinkType);
    }

    @Override
    public void setData(MediaLinkItem item) {
        tvLinkType.setText(item.getName());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_media_link;
    }
}
