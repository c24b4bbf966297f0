/*
 * Builds a checkable recycler list of one folder's contents: its word lists and its subfolders,
 * each group led by a header that carries the group's size. setData reads both groups from the
 * database and flattens them into one sequence. It wraps each entry as a checkable item and passes
 * the result to the base adapter. getItemViewType reads each wrapped entry's item type so that
 * getCustomView can pick the matching row view, and uncheckAll clears the selection flags on the
 * current items.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.utils.UtilsTransform;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.ListsAndFoldersHeader;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.view.CheckableHeaderView;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.words.CheckableWordListView;

public class AddAdapter extends ItemsAdapter<CheckableItem<ListsAndFoldersItem>, CustomListItemView> {

	@Override
	protected CustomListItemView getCustomView(Context context, int viewType) {
		if (viewType == Consts.ItemType.WORDLIST.getT()) {
			return new CheckableWordListView(context);
		} else if (viewType == Consts.ItemType.FOLDER.getT()) {
			return new FolderCheckableView(context);
		}
		// Any type other than word list or folder gets a checkable header row.
		return new CheckableHeaderView(context);
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getItem().getItemType();
	}

	public void setData(int folderId) {
		// Both queries take the same folder id, so only the direct contents of that folder are
		// shown.
		List<WordList> allListsForFolderOnly = DBController.getInstance().getNonDeletedLists(folderId);
		List<Folder> allFoldersInFolder = DBController.getInstance().getFoldersFromFolder(folderId);
		// The capacity is only a sizing hint; for example, 3 lists and 2 folders reserve (3+2+2)*2
		// = 14 slots for at most 7 entries.
		List<ListsAndFoldersItem> showItems = new ArrayList<>((allListsForFolderOnly.size() + allFoldersInFolder.size() + 2) * 2);
		// An empty group gets no header, so a folder that has no lists starts straight with the
		// folders header.
		if (allListsForFolderOnly.size() > 0) {
			ListsAndFoldersHeader listsHeader = new ListsAndFoldersHeader();
			listsHeader.headerType = Consts.ItemType.WORDLIST.getT();
			listsHeader.count = allListsForFolderOnly.size();
			showItems.add(listsHeader);
			showItems.addAll(allListsForFolderOnly);
		}
		if (allFoldersInFolder.size() > 0) {
			ListsAndFoldersHeader foldersHeader = new ListsAndFoldersHeader();
			foldersHeader.headerType = Consts.ItemType.FOLDER.getT();
			foldersHeader.count = allFoldersInFolder.size();
			showItems.add(foldersHeader);
			showItems.addAll(allFoldersInFolder);
		}
		// The item list is replaced with an empty one before addItems runs, so rows from an
		// earlier call are dropped.
		items = new ArrayList<>();
		addItems(UtilsTransform.asCheckableItems(showItems));
	}

	public void uncheckAll() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setChecked(false);
		}
	}
}
