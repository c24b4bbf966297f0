/*
 * One user's study results within a group, filled by Gson from capitalized JSON keys. calcPos
 * turns known words into a percentage. The nested comparators order results by that percentage, by
 * time or by studied words, all in descending order.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

import su.priritia.linguacloud.Consts;

public class Result implements GroupResItem, Serializable {

    @SerializedName("UserId")
    @Expose
    public int userId;

    public UserProfile user;

    @SerializedName("KnownWords")
    @Expose
    public int knownWords;

    @Expose
    @SerializedName("StudiedWords")
    public int studiedWords;



    @SerializedName("Time")
    @Expose
    public int time;

    @Expose
    @SerializedName("Points")
    public int points;

    @Expose
    @SerializedName("WordsCount")
    public int wordsCount;

    @Expose
    @SerializedName("OldKnownWords")
    public int oldKnownWords;

    @Expose
    @SerializedName("StudyWords")
    public int studyWords;

    /**
     * pos, purpose and maxTime have no Gson annotations either and are set locally.
     */
    public int pos;

    public int purpose;

    public int maxTime;

    @Override
    public Consts.ItemType getType() {
        return Consts.ItemType.GROUP_RES;
    }

    /**
     * Integer percentage of studyWords that are known, truncated. For example, 7 of 20 gives 35.
     * When studyWords is 0, the ArithmeticException is caught and 0 is returned.
     */
    public int calcPos() {
        try {
            return knownWords * 100 / studyWords;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Puts a higher percentage first, recomputing calcPos for each comparison.
     */
    public static class PercentComparator implements Comparator<Result> {
        @Override
        public int compare(Result result, Result result2) {
            if (result.calcPos() > result2.calcPos()) {
                return -1;
            }
            if (result.calcPos() < result2.calcPos()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Compares by percentage, higher first, only when both items are GROUP_RES results. Any other
     * pairing is reported as equal, so non-result items keep no defined order relative to results.
     */
    public static class PercentComparator2 implements Comparator<GroupResItem> {
        @Override
        public int compare(GroupResItem groupResItem, GroupResItem groupResItem2) {
            if (groupResItem.getType() == Consts.ItemType.GROUP_RES && groupResItem2.getType() == Consts.ItemType.GROUP_RES) {

                if (((Result) groupResItem).calcPos() > ((Result) groupResItem2).calcPos()) {
                    return -1;
                }
                if (((Result) groupResItem).calcPos() < ((Result) groupResItem2).calcPos()) {
                    return 1;
                }
                return 0;
            }
            return 0;
        }
    }

    /**
     * Subtracting in reverse order sorts by time, largest first.
     */
    public static class TimeComparator implements Comparator<Result> {
        @Override
        public int compare(Result result, Result result2) {
            return result2.time - result.time;

        }
    }

    /**
     * Orders by studiedWords, largest first.
     */
    public static class StudiedWordsComparator implements Comparator<Result> {
        @Override
        public int compare(Result result, Result result2) {
            return result2.studiedWords - result.studiedWords;

        }
    }
}
