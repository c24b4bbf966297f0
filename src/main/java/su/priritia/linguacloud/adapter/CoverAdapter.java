/*
 * Reuses AudioBookAdapter's single-choice addNew, url matching and check flags; only the view made
 * for each row changes.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import su.priritia.linguacloud.view.CoverRadioButtonView;
import su.priritia.linguacloud.view.CustomListItemView;

/**
 * AudioBookAdapter's checkable search results shown as cover choices.
 */
public class CoverAdapter extends AudioBookAdapter {

    @Override
    protected CustomListItemView getCustomView(Context context, int viewType) {
        // viewType is not read, so every row is this view.
        return new CoverRadioButtonView(context);
    }
}
