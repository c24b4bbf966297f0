/*
 * Lets an owner push a new backing list to a touch behavior on a RecyclerView.
 */
package su.priritia.linguacloud.behaviors.uibehavior

interface RecyclerViewTouchCallbackBehavior {
    fun updateList(list: List<Any>)
}
