/*
 * Placeholder loading row for folder-and-list adapters; it reports LOADING in int and enum form,
 * has no name and is never checked.
 */
package su.priritia.linguacloud.model;

import org.jetbrains.annotations.NotNull;

import su.priritia.linguacloud.Consts;

public class LoadingModel implements ListsAndFoldersItem, ListItem {

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public int getItemType() {
        return Consts.ItemType.LOADING.getT();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    @NotNull
    public Consts.ItemType getItemViewType() {
        return Consts.ItemType.LOADING;
    }
}
