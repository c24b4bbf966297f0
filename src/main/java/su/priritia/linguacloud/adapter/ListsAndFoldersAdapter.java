/*
 * Shows word lists, folders, LIKEAPP items and headers in a recycler view, in grid or linear form,
 * and can put word-list and folder rows into edit mode. getItemViewType returns each item's type,
 * and getCustomView picks the grid or linear view for that type according to isInGrid.
 * onBindViewHolder lets the base class fill the row and then applies edit mode when the flag is
 * on.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.listsandfolders.LikeAppInGridView;
import su.priritia.linguacloud.view.listsandfolders.LikeAppInLinearView;
import su.priritia.linguacloud.view.listsandfolders.ListsAndFoldersHeaderView;
import su.priritia.linguacloud.view.listsandfolders.MyFolderInGridView;
import su.priritia.linguacloud.view.listsandfolders.MyFolderInLinearView;
import su.priritia.linguacloud.view.listsandfolders.MyFolderView;
import su.priritia.linguacloud.view.listsandfolders.MyWordListInGridView;
import su.priritia.linguacloud.view.listsandfolders.MyWordListInLinearView;
import su.priritia.linguacloud.view.listsandfolders.MyWordListView;

public class ListsAndFoldersAdapter extends ItemsAdapter<ListsAndFoldersItem, CustomListItemView> {

	/**
	 * Read only in getCustomView when a row view is created, so views that already exist keep the
	 * form they were built in.
	 */
	private boolean isInGrid = false;
	/**
	 * Read on each bind, so turning it on takes effect as rows are bound again.
	 */
	private boolean isEditMode = false;

	@Override
	protected CustomListItemView getCustomView(Context context, int viewType) {
		if (viewType == Consts.ItemType.WORDLIST.getT()) {
			if (isInGrid) {
				return new MyWordListInGridView(context);
			}
			return new MyWordListInLinearView(context);
		} else if (viewType == Consts.ItemType.LIKEAPP.getT()) {
			if (isInGrid) {
				return new LikeAppInGridView(context);
			}
			return new LikeAppInLinearView(context);
		} else if (viewType == Consts.ItemType.FOLDER.getT()) {
			if (isInGrid) {
				return new MyFolderInGridView(context);
			}
			return new MyFolderInLinearView(context);
		}
		return new ListsAndFoldersHeaderView(context);
	}

	@Override
	public void onBindViewHolder(ItemHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// When the flag is off, no edit call is made on the row.
		if (isEditMode) {
			// These casts rely on getCustomView having built a MyWordListView or MyFolderView for
			// these types.
			if (getItemViewType(position) == Consts.ItemType.WORDLIST.getT()) {
				((MyWordListView) (holder.getItemView())).setEditMode();
			} else if (getItemViewType(position) == Consts.ItemType.FOLDER.getT()) {
				((MyFolderView) (holder.getItemView())).setEditMode();
			}
		}
	}

	public void setInGrid(boolean inGrid) {
		isInGrid = inGrid;
	}

	public boolean isInGrid() {
		return isInGrid;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean editMode) {
		isEditMode = editMode;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getItemType();
	}
}
