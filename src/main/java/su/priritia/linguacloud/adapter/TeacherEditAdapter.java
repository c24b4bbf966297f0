/*
 * Lists a teacher's groups, showing header rows and checkable group rows chosen by the wrapped
 * item's type. When edit mode is on, each non-header row is put into edit mode as it is bound, and
 * toggling the mode rebinds every visible row.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.view.CheckableTeacherGroupView;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.listsandfolders.ListsAndFoldersHeaderView;

public class TeacherEditAdapter extends ItemsAdapter<CheckableItem<ListsAndFoldersItem>, CustomListItemView> {

    private boolean editMode = false;

    @Override
    protected CustomListItemView getCustomView(Context ctx, int type) {
        // Every type other than HEADER is shown as a checkable group row.
        if (type == Consts.ItemType.HEADER.getT()) {
            return new ListsAndFoldersHeaderView(ctx);
        } else {
            return new CheckableTeacherGroupView(ctx);
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (editMode) {
            // Header rows are skipped, because only group rows are CheckableTeacherGroupView
            // instances and the cast would fail on a header.
            if (getItemViewType(position) != Consts.ItemType.HEADER.getT()) {
                ((CheckableTeacherGroupView) holder.getItemView()).setEditMode();
            }
        }
    }

    @Override
    public int getItemViewType(int pos) {
        // The type comes from the wrapped item, not from the CheckableItem wrapper.
        return items.get(pos).getItem().getItemType();
    }

    public void setEditMode(boolean edit) {
        this.editMode = edit;
        // A full refresh makes rows already on screen bind again and pick up the new mode.
        notifyDataSetChanged();
    }

    public boolean isInEditMode() {
        return editMode;
    }
}
