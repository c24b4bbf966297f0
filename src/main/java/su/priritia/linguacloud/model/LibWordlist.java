/*
 * Library word-list row parsed from JSON, usable in the same adapters as LibFolder. It reports
 * WORDLIST in int and enum form, is never checked, and exposes its cover through getImageUrl.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import su.priritia.linguacloud.Consts;

public class LibWordlist implements ListsAndFoldersItem, ListItem {

    @Expose
    @SerializedName("list_id")
    public int listId;

    @Expose
    @SerializedName("folder_id")
    public int folderId;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("words_count")
    public int wordsCount;

    @Expose
    @SerializedName("list_author")
    public String listAuthor;

    @Expose
    @SerializedName("cover_image_url")
    public String coverImageUrl;

    /**
     * The adult flag arrives as an int, not a boolean.
     */
    @Expose
    @SerializedName("is_adult")
    public int isAdult;

    /**
     * Read from the capitalised Rate key, unlike the lower-case keys of the other fields.
     */
    @Expose
    @SerializedName("Rate")
    public double rating;

    public String getImageUrl() {
        return coverImageUrl;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public int getItemType() {
        return Consts.ItemType.WORDLIST.getT();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    @NotNull
    public Consts.ItemType getItemViewType() {
        return Consts.ItemType.WORDLIST;
    }
}
