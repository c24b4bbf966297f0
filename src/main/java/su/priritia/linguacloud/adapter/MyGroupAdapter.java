/*
 * Shows a group list whose rows are a header or a StudentGroupView, chosen by each item's own
 * type. While editMode is on, each non-header row is switched into edit mode as it binds.
 * setEditMode refreshes the whole list so rows already on screen rebind.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.StudentGroupView;
import su.priritia.linguacloud.view.listsandfolders.ListsAndFoldersHeaderView;

public class MyGroupAdapter extends ItemsAdapter<ListsAndFoldersItem, CustomListItemView> {

    private boolean editMode = false;

    @Override
    protected CustomListItemView getCustomView(Context context, int viewType) {
        if (viewType == Consts.ItemType.HEADER.getT()) {
            return new ListsAndFoldersHeaderView(context);
        } else {
            return new StudentGroupView(context);
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Only non-header rows are StudentGroupView, so the header check guards the cast.
        if(this.editMode && this.getItemViewType(position) != Consts.ItemType.HEADER.getT()) {
            ((StudentGroupView)holder.getItemView()).setEditMode();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from each item, and getCustomView compares it with the HEADER type.
        return items.get(position).getItemType();
    }


    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // A full refresh makes every visible row rebind and pick up the new mode.
        notifyDataSetChanged();
    }

    public boolean isInEditMode(){
        return this.editMode;
    }
}
