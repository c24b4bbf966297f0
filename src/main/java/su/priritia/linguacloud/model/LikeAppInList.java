/*
 * Abstract list row of type LIKEAPP that has no name and is never checked; subclasses decide what
 * the yes and no answers do.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public abstract class LikeAppInList implements ListsAndFoldersItem {

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public int getItemType() {
        return Consts.ItemType.LIKEAPP.getT();
    }

    @Override
    public String getName() {
        return null;
    }

    public abstract void clickNo();

    public abstract void clickYes();
}
