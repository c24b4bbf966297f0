/*
 * List entry that wraps a database Link. It stores its own position and reports OTHER_LINK, so the
 * entry can be told apart from header and add entries by type.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.database.model.Link;

public class OtherLinkLink implements OtherLinkItem {
    public int pos;
    public Link link;

    public OtherLinkLink(Link l) {
        link = l;
    }

    @Override
    public int getPosition() {
        return pos;
    }


    @Override
    public Consts.ItemType getItemType() {
        return Consts.ItemType.OTHER_LINK;
    }

    @Override
    public void setPosition(int pos) {
        this.pos = pos;
    }
}
