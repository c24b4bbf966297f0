/*
 * Item with a Drawable image, a name and curTarget/target progress values. As a
 * ListsAndFoldersItem it returns item type 0, a null name and unchecked.
 */
package su.priritia.linguacloud.test;

import android.graphics.drawable.Drawable;

import su.priritia.linguacloud.model.ListsAndFoldersItem;

public class ListInGroups implements ListsAndFoldersItem {
    public Drawable image;
    public String name;
    public int curTarget;
    public int target;

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isChecked() {
        return false;
    }
}
