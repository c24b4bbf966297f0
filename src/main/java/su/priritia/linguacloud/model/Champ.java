/*
 * Gson-mapped championship description with an ascending sort by id.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class Champ {

    @Expose @SerializedName("ChampId")
    public int champId;
    @Expose @SerializedName("GroupId")
    public int groupId;
    /**
     * Arrives from JSON as a string rather than a number.
     */
    @Expose @SerializedName("WordsCount")
    public String wordsCount;
    @Expose @SerializedName("ExpDate")
    public int expDate;
    @Expose @SerializedName("Text")
    public String text;
    @Expose @SerializedName("Words")
    public String words;
    @Expose @SerializedName("GameType")
    public int gameType;
    @Expose @SerializedName("ListId")
    public int listId;

    /**
     * These fields have no JSON mapping and are set by callers after parsing.
     */
    public int students;
    public int finished;
    public int pos;

    public static class IdComparator implements Comparator<Champ> {
        @Override
        public int compare(Champ lhs, Champ rhs) {
            // Subtraction gives ascending champId order, e.g. ids 5 and 9 give -4, so 5 sorts
            // first.
            return lhs.champId - rhs.champId;
        }
    }
}
