/*
 * Header row for folder-and-list adapters that reports HEADER in int and enum form, has no name
 * and is never checked. Whoever builds it fills count and headerType directly.
 */
package su.priritia.linguacloud.model;

import org.jetbrains.annotations.NotNull;

import su.priritia.linguacloud.Consts;

public class ListsAndFoldersHeader implements ListsAndFoldersItem, ListItem {

    public int count;
    public int headerType;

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

    @Override
    @NotNull
    public Consts.ItemType getItemViewType() {
        return Consts.ItemType.HEADER;
    }
}
