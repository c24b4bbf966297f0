/*
 * Contract for the mixed entries: each has a settable position and an item type.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public interface OtherLinkItem {

    int getPosition();
    void setPosition(int pos);
    Consts.ItemType getItemType();
}
