/*
 * The common view of media-link list entries: a numeric type code plus a display name.
 */
package su.priritia.linguacloud.model.medialinks;

public interface MediaLinkItem {
    int getItemType();
    String getName();
}
