/*
 * Deprecated holder of a title and a count, both set by the constructor.
 */
package su.priritia.linguacloud.test;

@Deprecated
public class AchievementData {
    public String title;
    public int count;


    public AchievementData(String title, int count) {
        this.title = title;
        this.count = count;
    }
}
