/*
 * Header entry in the same mixed list. It stores its list position and reports OTHER_HEADER as its
 * item type.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public class OtherLinkHeader implements OtherLinkItem {
    public int pos;

    @Override
    public int getPosition() {
        return pos;
    }

    @Override
    public void setPosition(int pos) {
        this.pos = pos;
    }

    @Override
    public Consts.ItemType getItemType() {
        return Consts.ItemType.OTHER_HEADER;
    }
}
