/*
 * Pairs a value with a mutable checked flag for list rows; reverse flips it and returns the new
 * value.
 */
package su.priritia.linguacloud.model

import su.priritia.linguacloud.Consts

class CheckableItem<T> (var item : T, var isChecked : Boolean) : ListItem {
    constructor(c: T) : this(c, false)

    /**
     * Starts as a no-op, so update before setUpdater does nothing.
     */
    private var updater : (CheckableItem<T>) -> Unit = {}

    override val itemViewType: Consts.ItemType get() = Consts.ItemType.CHECKABLE_ITEM
    fun reverse() : Boolean {
        isChecked = !isChecked
        return isChecked
    }
    fun setUpdater(u: (CheckableItem<T>) -> Unit ) {
        updater = u
    }
    fun update () { updater(this) }
}
