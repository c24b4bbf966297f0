/*
 * Library folder row read from JSON and shown in folder-and-list adapters. It reports FOLDER both
 * as an int code through getItemType and as an enum through getItemViewType, so both adapter
 * contracts agree, and it is never checked. The four cover fields map one to one from the keys
 * cover1 to cover4.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import su.priritia.linguacloud.Consts;

public class LibFolder implements ListsAndFoldersItem, ListItem {
    @SerializedName("id")
    public int id;

    @SerializedName("folder_id")
    public int folderId;

    @SerializedName("name")
    public String name;

    @SerializedName("words_count")
    public int wordsCount;

    @SerializedName("cover1")
    public String cover1;

    @SerializedName("cover2")
    public String cover2;

    @SerializedName("cover3")
    public String cover3;

    @SerializedName("cover4")
    public String cover4;

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public int getItemType() {
        return Consts.ItemType.FOLDER.getT();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    @NotNull
    public Consts.ItemType getItemViewType() {
        return Consts.ItemType.FOLDER;
    }
}
