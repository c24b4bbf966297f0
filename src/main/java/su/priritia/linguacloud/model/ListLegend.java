/*
 * Group results row that always reports GROUP_LEGEND and carries no data.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public class ListLegend implements GroupResItem {

    @Override
    public Consts.ItemType getType() {
        return Consts.ItemType.GROUP_LEGEND;
    }
}
