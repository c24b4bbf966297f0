/*
 * Contract for rows in folder-and-list views: checked state, int view type and display name.
 */
package su.priritia.linguacloud.model;

public interface ListsAndFoldersItem {
    boolean isChecked();
    int getItemType();
    String getName();
}
