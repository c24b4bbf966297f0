/*
 * Section heading in a video guide list; it holds a title and always reports the VIDEO_HEADER item
 * type.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public class VideoGuideHeader implements VideoGuideItem {
    public String title;

    public VideoGuideHeader(String title) {
        this.title = title;
    }

    @Override
    public Consts.ItemType getItemType() {
        return Consts.ItemType.VIDEO_HEADER;
    }
}
