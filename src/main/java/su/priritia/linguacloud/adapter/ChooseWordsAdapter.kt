/*
 * Shows words with translations that can be checked and played, under a fixed set of static items
 * such as headers and text. addWordsItem rebuilds the items as the static items followed by the
 * given words. The checked and play listeners are attached to each checkable view when that view
 * is created, so they should be set before views are made. lock and lockItems change the locked
 * state of unchecked words and then refresh every word item.
 */
package su.priritia.linguacloud.adapter

import android.content.Context
import android.view.View

import su.priritia.linguacloud.Consts
import su.priritia.linguacloud.model.CheckableItem
import su.priritia.linguacloud.model.ListItem
import su.priritia.linguacloud.model.WordWithTranslate
import su.priritia.linguacloud.view.LoadingView
import su.priritia.linguacloud.view.search.MainSearchSimpleTextView
import su.priritia.linguacloud.view.words.WordWithTranslateCheckable
import su.priritia.linguacloud.view.words.WordsHeaderView

class ChooseWordsAdapter : ItemAdapter() {

    /**
     * These are kept across every addWordsItem call and are always placed before the word items.
     */
    private val staticItems = mutableListOf<ListItem>()

    /**
     * The defaults do nothing, so views created before a listener is set stay silent.
     */
    private var checkedListener: (CheckableItem<WordWithTranslate>) -> Unit = {}
    private var playListener: (CheckableItem<WordWithTranslate>) -> Unit = {}
    private var lock = false

    override fun getCustomView(context: Context, viewType: Consts.ItemType): View? {
        return when (viewType) {
            Consts.ItemType.SIMPLE_TEXT -> MainSearchSimpleTextView(context)
            Consts.ItemType.HEADER -> WordsHeaderView(context)
            // The current listener values are copied into the view here, and a later
            // setCheckedListener or setPlayListener call does not reach views that already exist.
            Consts.ItemType.CHECKABLE_ITEM -> WordWithTranslateCheckable(context)
                    .apply {
                        setCheckedListener(this@ChooseWordsAdapter.checkedListener)
                        setPlayListener(this@ChooseWordsAdapter.playListener)
                    }
            Consts.ItemType.LOADING -> LoadingView(context)
            else -> null
        }
    }

    /**
     * For example, static items [header] and l = [w1, w2] give items [header, w1, w2].
     */
    fun addWordsItem(l: List<ListItem>) {
        val toAdd = mutableListOf<ListItem>()
        toAdd.addAll(staticItems)
        toAdd.addAll(l)
        items = toAdd
    }

    /**
     * The parameter shadows the field, and the whole accumulated static list is passed to addItems
     * each time.
     */
    fun addStaticItems(vararg staticItems: ListItem) {
        this.staticItems.addAll(staticItems)
        addItems(this.staticItems)
    }

    fun addStaticItem(staticItem: ListItem) {
        staticItems.add(staticItem)
        addItems(staticItems)
    }

    fun setCheckedListener(l: (CheckableItem<WordWithTranslate>) -> Unit) {
        checkedListener = l
    }

    fun setPlayListener(l: (CheckableItem<WordWithTranslate>) -> Unit) {
        playListener = l
    }


    fun lock(l: Boolean) {
        lock = l
        lockItems(l)
    }

    // Locks or unlocks every unchecked word, then refreshes all word items
    fun lockItems(l: Boolean) {

        // Entries of type CHECKABLE_ITEM are assumed to be CheckableItem<WordWithTranslate>. At
        // runtime the cast checks only CheckableItem, because the generic argument is erased.
        val wordsItems: List<CheckableItem<WordWithTranslate>> = items
                .filter { it.itemViewType == Consts.ItemType.CHECKABLE_ITEM }
                .map { it as CheckableItem<WordWithTranslate> }
                .toList()

        // Checked words keep their current lock state. For example, with 3 words of which 1 is
        // checked, lock(true) locks the other 2.
        wordsItems
                .filter { !it.isChecked }
                .forEach { it.item.locked = l }

        // All word items are refreshed, checked ones included.
        wordsItems.forEach { it.update() }
    }


}
