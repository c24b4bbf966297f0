/*
 * Header row holding a count. It reports HEADER's numeric type and returns null for its name and
 * false for checked.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public class StudentGroupHeader implements ListsAndFoldersItem {
    public int count;

    @Override
    public int getItemType() {
        return Consts.ItemType.HEADER.getT();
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
