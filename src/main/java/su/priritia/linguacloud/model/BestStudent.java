/*
 * Gson-mapped summary of a best-student entry, with each field bound to its capitalised JSON key.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BestStudent {
    @Expose @SerializedName("WordsCount")
    public int wordsCount;

    @Expose @SerializedName("ChampId")
    public int champId;

    @Expose @SerializedName("Finishers")
    public int finishers;

    @Expose @SerializedName("Starters")
    public int starters;

    /**
     * The leading empty string forces string concatenation with no separators, so champId 3,
     * wordsCount 12, finishers 4 and starters 5 give "31245".
     */
    @Override
    public String toString() {
        return "" + champId + wordsCount + finishers +starters;
    }
}
