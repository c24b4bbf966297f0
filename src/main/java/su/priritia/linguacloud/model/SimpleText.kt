/*
 * Wraps editable text as a list item that always reports the SIMPLE_TEXT view type.
 */
package su.priritia.linguacloud.model

import su.priritia.linguacloud.Consts

class SimpleText(var text: String) : ListItem {
    override val itemViewType: Consts.ItemType
        get() = Consts.ItemType.SIMPLE_TEXT
}
