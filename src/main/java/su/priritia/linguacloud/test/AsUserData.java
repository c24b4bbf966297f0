/*
 * Holds a name and a photo id as a ListsAndFoldersItem with type code AS_USER. isChecked returns
 * false and getName returns null.
 */
package su.priritia.linguacloud.test;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.model.ListsAndFoldersItem;

public class AsUserData implements ListsAndFoldersItem {
    public String name;
    public int photoId;

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public int getItemType() {
        // getT() yields the int code of the enum constant.
        return Consts.ItemType.AS_USER.getT();
    }

    @Override
    public String getName() {
        return null;
    }

    public AsUserData(String name, int photoId) {
        this.name = name;
        this.photoId = photoId;
    }
}
