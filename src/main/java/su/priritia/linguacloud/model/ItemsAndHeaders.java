/*
 * Contract for list entries that report their Consts.ItemType so a view can be chosen.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public interface ItemsAndHeaders {
    Consts.ItemType getItemType();
}
