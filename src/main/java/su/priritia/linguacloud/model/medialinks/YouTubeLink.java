/*
 * A fixed entry for a media-link list, with type code 10101 and the constant name YouTube.
 */
package su.priritia.linguacloud.model.medialinks;

public class YouTubeLink implements MediaLinkItem {
    @Override
    public int getItemType() {
        return 10101;
    }

    @Override
    public String getName() {
        return "YouTube";
    }
}
