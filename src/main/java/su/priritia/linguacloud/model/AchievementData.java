/*
 * Mutable record of one achievement entry with public fields that callers fill in. Each
 * constructor with an argument presets just one field, either the point type or the list id.
 */
package su.priritia.linguacloud.model;

public class AchievementData {
    private static final String TAG = "AchievementData";

    public enum PointType {
        TIME, POINTS, WORD
    }

    public String title;
    public int totalTitle;
    public int listID;

    public PointType type;
    public int green;
    public int orange;
    public int red;
    public int date;
    public int spentTime;
    public int total;

    public AchievementData() {
    }

    public AchievementData(PointType type) {
        this.type = type;
    }

    public AchievementData(int listID) {
        this.listID = listID;
    }
}
