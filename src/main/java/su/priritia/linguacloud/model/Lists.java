/*
 * A word list assigned to a group, either parsed from JSON with a target percent, date and
 * comment, or built locally as a pseudo entry. The gr and pseudo fields carry no serialization
 * annotations.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import su.priritia.linguacloud.database.model.WordList;

public class Lists implements ListsAndFoldersItem {

    @SerializedName("GroupId")
    @Expose
    public int groupId;

    @SerializedName("ListId")
    @Expose
    public int listId;

    @SerializedName("PurposeDate")
    @Expose
    public int purposeDate;

    @SerializedName("Comment")
    @Expose
    public String comment;

    @SerializedName("PurposePercent")
    @Expose
    private int purposePercent;

    public GroupResults gr;
    public boolean pseudo;

    /**
     * Copies only the group and list ids from the WordList and marks the entry pseudo. Every other
     * field keeps its default, so the percent reads as 100.
     */
    public static Lists makePseudoList(WordList list) {
        Lists lists = new Lists();
        lists.pseudo = true;
        lists.groupId = list.getGroup_id();
        lists.listId = list.getId();
        return lists;
    }

    /**
     * Zero means unset: a missing PurposePercent deserializes to 0 and is reported as 100, while a
     * stored 40 comes back as 40.
     */
    public int getPurposePercent() {
        return purposePercent == 0 ? 100 : purposePercent;
    }

    public void setPurposePercent(int purposePercent) {
        this.purposePercent = purposePercent;
    }

    /**
     * Returns 0 rather than a Consts.ItemType code.
     */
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
