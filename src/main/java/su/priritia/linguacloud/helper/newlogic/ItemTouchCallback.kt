package su.priritia.linguacloud.helper.newlogic

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import su.priritia.linguacloud.database.model.WordList
import java.util.Collections

/**
 * Drag to reorder the rows of a list the adapter shows. When a drag ends, the word lists take the
 * numbers (sorted descending, as the list is shown) in their new order; the ones whose number
 * changed go to the changed-ids callback.
 */
class ItemTouchCallback(private var items: List<Any>) : ItemTouchHelper.Callback() {

    private var onMoved: (Int?, Int?) -> Unit = { _, _ -> }
    private var onChanged: (List<WordList>) -> Unit = {}
    private var cancelMove: (RecyclerView, RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Boolean = { _, _, _ -> false }
    private var noMovement: (RecyclerView, RecyclerView.ViewHolder) -> Boolean = { _, _ -> false }
    private var moved = false

    fun setOnMovedCallback(callback: (Int?, Int?) -> Unit) { onMoved = callback }

    fun setChangedIdsCallback(callback: (List<WordList>) -> Unit) { onChanged = callback }

    /** True cancels a move of source onto target. */
    fun setOnMoveCancelPredicate(predicate: (RecyclerView, RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Boolean) {
        cancelMove = predicate
    }

    /** True makes a row not draggable. */
    fun setMovementFlagsPredicate(predicate: (RecyclerView, RecyclerView.ViewHolder) -> Boolean) {
        noMovement = predicate
    }

    fun setList(list: List<Any>) { items = list }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if (noMovement(recyclerView, viewHolder)) 0
            else makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        if (cancelMove(recyclerView, source, target)) return false
        val from = source.adapterPosition
        val to = target.adapterPosition
        val list = items as MutableList<*>
        if (from < to) for (i in from until to) Collections.swap(list, i, i + 1)
        else for (i in from downTo to + 1) Collections.swap(list, i, i - 1)
        moved = true
        onMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (!moved) return
        moved = false
        val lists = items.filterIsInstance<WordList>()
        val numbers = lists.map { it.number }.sortedDescending()
        val changed = lists.filterIndexed { i, list -> list.number != numbers[i] }
        lists.forEachIndexed { i, list -> list.number = numbers[i] }
        if (changed.isNotEmpty()) onChanged(changed)
    }
}
