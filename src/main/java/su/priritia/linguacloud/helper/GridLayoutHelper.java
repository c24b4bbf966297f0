/*
 * Builds GridLayoutManagers whose column count is the screen width in dp divided by a fixed tile
 * width. Each manager gets a span lookup that lets header items (and, for the plain list, student
 * lists) fill a whole row while every other item takes one column. getWH reads the display size
 * for both managers. getMaxItemPerWidth does the same division but against a laid-out view's own
 * width instead of the screen.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.view.CustomListItemView;

public class GridLayoutHelper {

    /**
     * Tile width in dp. The cast binds to the width before the integer division, so 411.4 dp
     * becomes 411 and 411 / 171 gives 2 columns.
     */
    private static final int WORDLIST_VIEW_WIDTH = 171;
    /**
     * Indices into the array returned by getWH.
     */
    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;

    public static GridLayoutManager getManager(
            final Context activity,
            final ItemsAdapter<ListsAndFoldersItem, CustomListItemView> adapter) {

        float[] wh = getWH(activity);
        final int maxItemPerRow = (int) wh[WIDTH] / WORDLIST_VIEW_WIDTH;

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, maxItemPerRow);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A full-width item must return the whole span count. HEADER and STUDENT_LIST
                // return maxItemPerRow and anything else returns 1.
                return adapter.getItem(position).getItemType() == Consts.ItemType.HEADER.getT() ? maxItemPerRow : adapter.getItem(position).getItemType() == Consts.ItemType.STUDENT_LIST.getT() ? maxItemPerRow : 1;
            }
        });
        return gridLayoutManager;
    }

    public static GridLayoutManager getManagerForCheckableItems(final Context activity,
                                                                final ItemsAdapter<CheckableItem<ListsAndFoldersItem>, CustomListItemView> adapter) {

        float[] wh = getWH(activity);
        final int maxItemPerRow = (int) wh[WIDTH] / WORDLIST_VIEW_WIDTH;

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, maxItemPerRow);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Checkable items wrap the real item, so the type is read through getItem(). Only
                // HEADER spans the row in this variant.
                return adapter.getItem(position).getItem().getItemType() == Consts.ItemType.HEADER.getT() ? maxItemPerRow : 1;
            }
        });
        return gridLayoutManager;
    }

    /**
     * Divides the view's measured width rather than the screen width, so the result is only
     * meaningful after layout. Before layout, getWidth() is 0 and this returns 0.
     */
    public static int getMaxItemPerWidth(View view, int viewWidth) {
        float w = getViewWidth(view); // get view width in dip
        return (int) w / viewWidth;
    }

    private static float getViewWidth(View view) {
        DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
        // Converts pixels to dp with the density factor; 1080 px at density 2.625 is about 411 dp.
        return view.getWidth() / displayMetrics.density;
    }

    /**
     * Returns the whole display size in dp as {width, height}; only the width entry is read in
     * this class.
     */
    private static float[] getWH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float w = dm.widthPixels / dm.density;
        float h = dm.heightPixels / dm.density;
        return new float[]{w,h};
    }
}
