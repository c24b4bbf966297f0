/*
 * A fixed catch-all entry for a media-link list, with type code 10104 and a constant label.
 */
package su.priritia.linguacloud.model.medialinks;

public class OtherLink implements MediaLinkItem {
    @Override
    public int getItemType() {
        return 10104;
    }

    @Override
    public String getName() {
        return "Прочие ссылки";
    }
}
