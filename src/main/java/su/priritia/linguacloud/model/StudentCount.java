/*
 * Row that holds a student count and a loaded flag. It reports STUDENT_COUNT's numeric type and
 * has no name and no checked state.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public class StudentCount implements ListsAndFoldersItem {
    public int count;
    public boolean loaded;

    @Override
    public int getItemType() {
        return Consts.ItemType.STUDENT_COUNT.getT();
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
