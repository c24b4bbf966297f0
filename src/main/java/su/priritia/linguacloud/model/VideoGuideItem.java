/*
 * Common type for video guide rows, each naming its Consts item type.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public interface VideoGuideItem {
    Consts.ItemType getItemType();
}
