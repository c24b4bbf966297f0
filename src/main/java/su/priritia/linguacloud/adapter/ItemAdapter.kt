/*
 * Rows live in a read-only list that is only ever swapped whole through the items setter, so each
 * change builds a new list and redraws everything. The click lambda reads itemClickListener when
 * clicked, so a listener set after binding still takes effect.
 */
package su.priritia.linguacloud.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import su.priritia.linguacloud.Consts
import su.priritia.linguacloud.model.ListItem
import su.priritia.linguacloud.view.CustomListItemView

/**
 * Kotlin twin of ItemsAdapter over ListItem rows: the row view comes from getCustomView by the
 * row's Consts.ItemType and, where it is a CustomListItemView, is filled through setData. Every
 * change of items redraws the list.
 */
abstract class ItemAdapter : RecyclerView.Adapter<ItemHolder>() {

    /**
     * There are no per-row notifications; assigning here is the only way rows change.
     */
    var items: List<ListItem> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var itemClickListener: (ListItem) -> Unit = {}

    abstract fun getCustomView(context: Context, viewType: Consts.ItemType): View?

    override fun getItemViewType(position: Int): Int = items[position].itemViewType.t

    /**
     * first throws NoSuchElementException when viewType matches no ItemType code.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
            ItemHolder(getCustomView(parent.context, Consts.ItemType.values().first { it.t == viewType }))

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        (holder.itemView as? CustomListItemView<Any>)?.setData(item)
        holder.itemView.setOnClickListener { itemClickListener(item) }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The items property already makes a setItems on the JVM, so this one is named replaceItems
     * for Java callers.
     */
    @JvmName("replaceItems")
    fun setItems(list: List<ListItem>) {
        items = list
    }

    fun addItem(item: ListItem) {
        // Builds a new list with item at the end, which the setter then redraws.
        items = items + item
    }

    fun addItems(list: List<ListItem>) {
        items = items + list
    }

    fun removeAll() {
        items = ArrayList()
    }

    fun setItemClickListener(listener: (ListItem) -> Unit) {
        itemClickListener = listener
    }
}
