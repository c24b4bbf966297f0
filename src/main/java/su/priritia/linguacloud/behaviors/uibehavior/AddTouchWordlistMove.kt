/*
 * Adds drag-to-reorder for word lists to a RecyclerView. On construction it builds an
 * ItemTouchCallback over the adapter's list, gives it callbacks and predicates, and attaches it
 * through ItemTouchHelper. Each move is mirrored to the adapter so the row animates. The changed
 * items are saved to Realm and then their ids are uploaded. Later, updateList hands a new list to
 * that same callback.
 */
package su.priritia.linguacloud.behaviors.uibehavior

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

import io.realm.Realm

import su.priritia.linguacloud.Consts
import su.priritia.linguacloud.adapter.ListsAndFoldersAdapter
import su.priritia.linguacloud.database.NotMainRealm
import su.priritia.linguacloud.fragments.NewBaseFragment
import su.priritia.linguacloud.helper.newlogic.ItemTouchCallback

class AddTouchWordlistMove(var adapter: ListsAndFoldersAdapter,
                           var rv: RecyclerView) : RecyclerViewTouchCallbackBehavior {

    var touchCallback: ItemTouchCallback? = null

    init {
        initTouchHelper()
    }

    private fun initTouchHelper() {
        val list = adapter.list
        val callback = ItemTouchCallback(list)

        callback.setOnMovedCallback { fromPosition, toPosition ->
            adapter.notifyItemMoved(fromPosition!!, toPosition!!)
        }
        callback.setChangedIdsCallback {
            // A default Realm instance is opened only for this write and closed before the ids are
            // uploaded.
            val db = Realm.getDefaultInstance()
            NotMainRealm.updateWordLists(it, db)
            db.close()
            updateWordLists(it.map { it.id })
        }
        // Only word lists may be moved, and only onto other word lists
        callback.setOnMoveCancelPredicate { _, source, target ->
            val sourceType = source.itemViewType
            val targetType = target.itemViewType
            // Returns true, which cancels the move, unless both rows are WORDLIST; e.g. a WORDLIST
            // dragged onto any other item type gives true.
            sourceType != targetType ||
                sourceType != Consts.ItemType.WORDLIST.t ||
                    targetType != Consts.ItemType.WORDLIST.t
        }
        callback.setMovementFlagsPredicate { _, source ->
                    source.itemViewType != Consts.ItemType.WORDLIST.t
        }
        ItemTouchHelper(callback).attachToRecyclerView(rv)

        touchCallback = callback

    }

    private fun updateWordLists(ids: Collection<Int>) {
        NewBaseFragment.uploadWordlist(ids)
    }

    /**
     * init always sets touchCallback, so after construction this always reaches the callback.
     */
    override fun updateList(list: List<Any>) {
        touchCallback?.setList(list)
    }
}
