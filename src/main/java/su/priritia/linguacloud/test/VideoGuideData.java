/*
 * Holds a single public description string set by the constructor.
 */
package su.priritia.linguacloud.test;

public class VideoGuideData {
    public String desc;

    public VideoGuideData(String desc) {
        this.desc = desc;
    }
}
