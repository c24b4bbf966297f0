/*
 * Shows teacher word rows with sticky headers. Each item's Consts.ItemType code picks its row
 * view, and the same list is handed to StickyHeaderHandler.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.ItemsAndHeaders;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.words.NewWordsView;
import su.priritia.linguacloud.view.words.OldWordsView;
import su.priritia.linguacloud.view.words.WordItemTeacherView;
import su.priritia.linguacloud.view.words.WordsInListView;

public class TeacherWordListAdapter extends ItemsAdapter<ItemsAndHeaders, CustomListItemView> implements StickyHeaderHandler {
    @Override
    protected CustomListItemView getCustomView(final Context context, final int type) {
        if (type == Consts.ItemType.NEW_WORD.getT()) {
            return new NewWordsView(context);
        } else if (type == Consts.ItemType.OLD_WORD.getT()) {
            return new OldWordsView(context);
        } else if (type == Consts.ItemType.WORDS_IN_LIST.getT()) {
            return new WordsInListView(context);
        } else {
            return new WordItemTeacherView(context);
        }

    }

    @Override
    public int getItemViewType(final int position) {
        // The code returned here is the type later given to getCustomView, so both sides must use
        // getT() values.
        return items.get(position).getItemType().getT();
    }

    @Override
    public List<?> getAdapterData() {
        // Returns the live items list itself, so the sticky-header handler always sees the current
        // rows.
        return items;
    }
}
