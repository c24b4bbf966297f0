package su.priritia.linguacloud.adapter;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.SearchResult;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.ITunesSearchView;

/**
 * Checkable search results shown as iTunes rows (audio books). The ByUrl methods match rows by
 * the result's url, as the same result may stand in two lists as two instances.
 */
public class AudioBookAdapter extends ItemsAdapter<CheckableItem<SearchResult>, CustomListItemView> {

    @Override
    protected CustomListItemView getCustomView(Context context, int viewType) {
        return new ITunesSearchView(context);
    }

    /**
     * Shows item alone, in place of the rows before: one book is chosen at a time.
     */
    public void addNew(CheckableItem<SearchResult> item) {
        items = new ArrayList<>();
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Clears the flags only; the caller redraws.
     */
    public void uncheckAll() {
        for (CheckableItem<SearchResult> i : items) i.setChecked(false);
    }

    public void uncheckedByUrl(CheckableItem<SearchResult> item) {
        for (CheckableItem<SearchResult> i : items) {
            if (TextUtils.equals(i.getItem().url, item.getItem().url)) i.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public void removeByUrl(CheckableItem<SearchResult> item) {
        for (Iterator<CheckableItem<SearchResult>> i = items.iterator(); i.hasNext(); ) {
            if (TextUtils.equals(i.next().getItem().url, item.getItem().url)) i.remove();
        }
        notifyDataSetChanged();
    }
}
