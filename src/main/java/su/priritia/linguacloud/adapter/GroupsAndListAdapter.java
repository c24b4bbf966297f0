/*
 * Shows headers, word lists, student lists and other group items in one recycler view, using each
 * item's type to choose its row view.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.ListInGroupView;
import su.priritia.linguacloud.view.StudentListView;
import su.priritia.linguacloud.view.TeacherWordListView;
import su.priritia.linguacloud.view.listsandfolders.ListsAndFoldersHeaderView;

public class GroupsAndListAdapter extends ItemsAdapter<ListsAndFoldersItem, CustomListItemView> {

	@Override
	protected CustomListItemView getCustomView(Context context, int viewType) {
		if (viewType == Consts.ItemType.HEADER.getT()) {
			return new ListsAndFoldersHeaderView(context);
		}
		if (viewType == Consts.ItemType.WORDLIST.getT()) {
			return new TeacherWordListView(context);
		}
		if (viewType == Consts.ItemType.STUDENT_LIST.getT()) {
			return new StudentListView(context);
		}
		// Any type other than header, word list or student list gets the list-in-group view.
		return new ListInGroupView(context);
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getItemType();
	}
}
