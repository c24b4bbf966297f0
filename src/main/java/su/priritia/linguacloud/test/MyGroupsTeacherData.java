/*
 * Deprecated MyGroupsData subtype that adds a student count.
 */
package su.priritia.linguacloud.test;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.ListsAndFoldersItem;

@Deprecated
public class MyGroupsTeacherData extends MyGroupsData {

    public int studentsCount;

    public MyGroupsTeacherData(int id, String title, String teacher, int curTarget, int maxTarget, int image, int studentsCount) {
        super(id, title, teacher, curTarget, maxTarget, image);
        this.studentsCount = studentsCount;
    }

    /**
     * Hides MyGroupsData.getDefault with the same layout: 2 * count groups with ids from 1, the
     * first of each pair with two lists and the second with ten. studentsCount is 25 and 17, equal
     * to each group's maxTarget.
     */
    public static List<ListsAndFoldersItem> getDefault(int count){
        List<ListsAndFoldersItem> list = new ArrayList<>();
        int id = 0;
        for (int i = 0; i < count; i++) {
            MyGroupsTeacherData group = new MyGroupsTeacherData(++id, "1 A Класс", "Василий Петрович Александров", 20, 25, R.drawable.example_my_group_image, 25);
            // getDefaultLists is inherited, and the nested items it makes are bound to this
            // teacher group.
            group.groupList = group.getDefaultLists(1);
            list.add(group);
            group = new MyGroupsTeacherData(++id, "English Learners 123 group", "Vasya Pupkin", 14, 17, R.drawable.example_my_group_image2, 17);
            group.groupList = group.getDefaultLists(5);
            list.add(group);
        }
        return list;
    }
}
