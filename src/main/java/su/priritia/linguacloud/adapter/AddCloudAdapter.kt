/*
 * Turns a library response of folders and word lists into a checkable list, with folders first and
 * then word lists, each group under a header that carries its size. addListAndFolders rebuilds the
 * whole item list through makeLibData and UtilsTransform.asCheckableItems. getItemViewType,
 * uncheckAll and getChecked all treat each entry as a CheckableItem that wraps a ListItem, and
 * read or change its check flag.
 */
package su.priritia.linguacloud.adapter

import android.content.Context
import android.view.View

import su.priritia.linguacloud.Consts
import su.priritia.linguacloud.helper.utils.UtilsTransform
import su.priritia.linguacloud.model.CheckableItem
import su.priritia.linguacloud.model.LibWordlist
import su.priritia.linguacloud.model.ListItem
import su.priritia.linguacloud.model.ListsAndFolders
import su.priritia.linguacloud.model.ListsAndFoldersHeader
import su.priritia.linguacloud.view.CheckableHeaderView
import su.priritia.linguacloud.view.checkable.LibFolderCheckableView
import su.priritia.linguacloud.view.checkable.LibListCheckableView

class AddCloudAdapter : ItemAdapter() {

    override fun getCustomView(context: Context, viewType: Consts.ItemType): View? {
        return when (viewType) {
            Consts.ItemType.WORDLIST -> LibListCheckableView(context)
            Consts.ItemType.FOLDER -> LibFolderCheckableView(context)
            Consts.ItemType.HEADER -> CheckableHeaderView(context)
            else -> null
        }
    }


    /**
     * The view type comes from the wrapped ListItem, so every entry must be a CheckableItem around
     * a ListItem or this cast throws.
     */
    override fun getItemViewType(position: Int): Int {
        return ((items[position] as CheckableItem<*>).item as ListItem).itemViewType.t
    }

    /**
     * Items are replaced, not appended, so nothing from an earlier response is kept.
     */
    fun addListAndFolders(laf: ListsAndFolders) {
        items = UtilsTransform.asCheckableItems(makeLibData(laf))
    }

    // Folders first, then word lists, each group preceded by a header with its size
    private fun makeLibData(fromNetwork: ListsAndFolders): List<ListItem> {

        val items = mutableListOf<ListItem>()

        val folders = fromNetwork.folders
        val wordlists = fromNetwork.lists

        // A null or empty group gets no header. For example, 2 folders and no lists give
        // [header(FOLDER, count=2), folder1, folder2].
        if (folders != null && folders.size > 0) {
            val header = ListsAndFoldersHeader()
            header.headerType = Consts.ItemType.FOLDER.t
            header.count = folders.size
            items.add(header)
            items.addAll((folders))
        }


        // The same rule holds for word lists, whose header and rows always follow any folder
        // group.
        if (wordlists != null && wordlists.size != 0) {
            val header = ListsAndFoldersHeader()
            header.headerType = Consts.ItemType.WORDLIST.t
            header.count = wordlists.size
            items.add(header)
            items.addAll((wordlists))
        }

        return items

    }

    /**
     * Only the check flags change here; headers and folders are cleared along with word lists.
     */
    fun uncheckAll() {
        for (i in 0 until items.size) {
            (items[i] as CheckableItem<*>).isChecked = false
        }
    }


    /**
     * Only WORDLIST rows are considered. The first checked one in list order wins, and the result
     * is null when none is checked.
     */
    fun getChecked(): LibWordlist? {
        return (items
                .filter { ((it as CheckableItem<*>).item as ListItem).itemViewType == Consts.ItemType.WORDLIST }
                .firstOrNull { (it as CheckableItem<*>).isChecked } as? CheckableItem<*>)
                ?.item as LibWordlist?
    }
}
