/*
 * A row in group results that reports which item view type it is.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public interface GroupResItem {
    Consts.ItemType getType();
}
