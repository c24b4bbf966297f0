/*
 * Shows library search results as linear rows: word lists and folders each get their own library
 * row view, and any other item type is drawn as a header.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.listsandfolders.LibFolderInLinearView;
import su.priritia.linguacloud.view.listsandfolders.LibWordListInLinearView;
import su.priritia.linguacloud.view.listsandfolders.ListsAndFoldersHeaderView;

public class LibrarySearchAdapter extends ItemsAdapter<ListsAndFoldersItem, CustomListItemView> {

	@Override
	public int getItemViewType(int position) {
		// The item's own type code serves as the view type, so it has to match the ItemType values
		// checked in getCustomView.
		return items.get(position).getItemType();
	}

	@Override
	protected CustomListItemView getCustomView(Context context, int viewType) {
		if (viewType == Consts.ItemType.WORDLIST.getT()) {
			return new LibWordListInLinearView(context);
		} else if (viewType == Consts.ItemType.FOLDER.getT()) {
			return new LibFolderInLinearView(context);
		}
		return new ListsAndFoldersHeaderView(context);
	}
}
