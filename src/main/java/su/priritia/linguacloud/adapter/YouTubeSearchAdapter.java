/*
 * Keeps AudioBookAdapter's list handling, url matching and check flags; only the view made for
 * each row differs.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.YoutubeSearchView;

/**
 * AudioBookAdapter's checkable search results shown as YouTube rows.
 */
public class YouTubeSearchAdapter extends AudioBookAdapter {

    @Override
    protected CustomListItemView getCustomView(Context context, int viewType) {
        // viewType is not read, so every row is this view.
        return new YoutubeSearchView(context);
    }
}
