/*
 * Gson-mapped result of one user in a championship, plus local fields for display, with three
 * orderings for ranking results.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class ChampRes {
    @Expose @SerializedName("UserId")
    public int userId;

    @Expose @SerializedName("ChampId")
    public int champId;

    @Expose @SerializedName("Score")
    public int score;

    @Expose @SerializedName("Time")
    public int time;

    @Expose @SerializedName("ResultDate")
    public int resultDate;

    @Expose @SerializedName("RightsCount")
    public int rightsCount;

    @Expose @SerializedName("Finished")
    public int finished;

    public UserProfile user;
    public int defCount;
    public int champPlace;
    public String words;


    /**
     * Orders by score, highest first, e.g. 12 before 10; equal scores compare as 0.
     */
    public static class PointsComparator implements Comparator<ChampRes> {
        @Override
        public int compare(ChampRes lhs, ChampRes rhs) {
            if (lhs.score > rhs.score) return -1;
            else if (lhs.score < rhs.score) return 1;
            else return 0;
        }
    }

    /**
     * Orders by resultDate, earliest first.
     */
    public static class DateComparator implements Comparator<ChampRes> {
        @Override
        public int compare(ChampRes lhs, ChampRes rhs) {
            if (lhs.resultDate < rhs.resultDate) return -1;
            else if (lhs.resultDate > rhs.resultDate) return 1;
            else return 0;
        }
    }

    /**
     * Orders by score descending and breaks ties by earlier resultDate. With scores 10 and 10 at
     * dates 100 and 200 it returns -1, so the earlier result ranks higher, while a score of 12
     * beats 10 whatever the dates.
     */
    public static class PointsDateComparator implements Comparator<ChampRes> {
        @Override
        public int compare(ChampRes lhs, ChampRes rhs) {
            if (lhs.score > rhs.score) return -1;
            else if (lhs.score < rhs.score) return 1;
            else {
                if (lhs.resultDate < rhs.resultDate) return -1;
                else if (lhs.resultDate > rhs.resultDate) return 1;
                else return 0;
            }
        }
    }
}
