/*
 * Video guide list with two kinds of rows: items typed VIDEO_ITEM get an item view, and every
 * other type gets a header view.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.VideoGuideItem;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.VideoGuideHeaderView;
import su.priritia.linguacloud.view.VideoGuideItemView;

public class VideoGuideAdapter extends ItemsAdapter<VideoGuideItem, CustomListItemView> {
    private static final String TAG = "VideoGuideAdapter";

    @Override
    protected CustomListItemView getCustomView(final Context context, final int type) {
        if (type == Consts.ItemType.VIDEO_ITEM.getT()) {
            return new VideoGuideItemView(context);
        }
        //header view
        return new VideoGuideHeaderView(context);
    }

    @Override
    public int getItemViewType(final int position) {
        // This code is the type passed to getCustomView, so only VIDEO_ITEM codes avoid the header
        // view.
        return items.get(position).getItemType().getT();
    }
}
