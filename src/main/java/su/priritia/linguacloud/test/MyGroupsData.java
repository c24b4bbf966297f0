/*
 * A group entry with title, teacher, a curTarget/maxTarget pair, a drawable id and its own list of
 * ListInGroups, usable as a ListsAndFoldersItem. The static getDefault builds pairs of groups with
 * consecutive ids and fills each groupList through getDefaultLists. getDefault2 builds the same
 * pairs without lists. Inside this class, ListInGroups means the nested class, whose image is an
 * int drawable id, not the top-level Drawable-based class.
 */
package su.priritia.linguacloud.test;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.ListsAndFoldersItem;

public class MyGroupsData implements ListsAndFoldersItem {

    public int image;
    public int id;
    public String title;
    public boolean checked;
    public String teacher;
    public int curTarget;
    public int maxTarget;
    public List<ListInGroups> groupList;

    public MyGroupsData(int id, String title, String teacher, int curTarget, int maxTarget, int image) {
        this.id = id;
        this.title = title;
        this.teacher = teacher;
        this.curTarget = curTarget;
        this.maxTarget = maxTarget;
        this.image = image;
    }

    public MyGroupsData() {
    }

    /**
     * Adds two items per pass, so the result has 2 * count entries; count 0 or less gives an empty
     * list.
     */
    public List<ListInGroups> getDefaultLists(int count){
        List<ListInGroups> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {

            // Creates the nested ListInGroups, which as an inner class is bound to this group
            // instance.
            ListInGroups group1 = new ListInGroups();
            group1.name = "Агенты U.N.C.L.E. (Избранное)";
            group1.curTarget = 5;
            group1.target = 20;
            group1.image = R.drawable.example_my_group_image;
            list.add(group1);

            ListInGroups group2 = new ListInGroups();
            group2.name = "Ryan Adams - 1989 (2015)";
            group2.curTarget = 20;
            group2.target = 25;
            group2.image = R.drawable.example_my_group_image2;
            list.add(group2);
        }

        return list;
    }

    @Override
    public boolean isChecked() {
        // Reads the checked field, which is false until set.
        return checked;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    public class ListInGroups implements ListsAndFoldersItem {
        public int image;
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

    /**
     * Returns 2 * count groups with ids 1 to 2 * count. Odd ids get getDefaultLists(1), two lists;
     * even ids get getDefaultLists(5), ten lists.
     */
    public static List<ListsAndFoldersItem> getDefault(int count){
        List<ListsAndFoldersItem> list = new ArrayList<>();
        int id = 0;
        for (int i = 0; i < count; i++) {
            MyGroupsData group = new MyGroupsData(++id, "1 A Класс", "Василий Петрович Александров", 20, 25, R.drawable.example_my_group_image);
            group.groupList = group.getDefaultLists(1);
            list.add(group);
            group = new MyGroupsData(++id, "English Learners 123 group", "Vasya Pupkin", 14, 17, R.drawable.example_my_group_image2);
            group.groupList = group.getDefaultLists(5);
            list.add(group);
        }
        return list;
    }

    /**
     * Returns the same 2 * count groups as getDefault, typed as MyGroupsData and with groupList
     * left null.
     */
    public List<MyGroupsData> getDefault2(int count){
        List<MyGroupsData> list = new ArrayList<>();
        int id = 0;
        for (int i = 0; i < count; i++) {
            list.add(new MyGroupsData(++id, "1 A Класс", "Василий Петрович Александров", 20, 25, R.drawable.example_my_group_image));
            list.add(new MyGroupsData(++id, "English Learners 123 group", "Vasya Pupkin", 14, 17, R.drawable.example_my_group_image2));
        }
        return list;
    }

}
