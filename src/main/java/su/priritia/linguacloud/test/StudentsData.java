/*
 * Holds student and request counts with a StudentListView.ListModeState. As a ListsAndFoldersItem
 * it reports the STUDENT_LIST type code, returns false from isChecked and returns null from
 * getName.
 */
package su.priritia.linguacloud.test;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.view.StudentListView;

public class StudentsData implements ListsAndFoldersItem {
    public int students;
    public int requests;
    public StudentListView.ListModeState state;


    public StudentsData() {
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public int getItemType() {
        return Consts.ItemType.STUDENT_LIST.getT();
    }

    @Override
    public String getName() {
        return null;
    }
}
