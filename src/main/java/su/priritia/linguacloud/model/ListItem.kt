/*
 * Lets each list entry report its Consts.ItemType for mixed lists.
 */
package su.priritia.linguacloud.model

import su.priritia.linguacloud.Consts

interface ListItem {
    val itemViewType: Consts.ItemType
}
