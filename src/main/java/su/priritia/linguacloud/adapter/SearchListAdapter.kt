/*
 * Builds a search result list of static rows followed by library folders and word lists, with a
 * header leading each section. addListAndFolders joins the kept staticItems with the rows from
 * makeLibData and passes them to setItems. getCustomView maps four item types to views and gives
 * null for any other.
 */
package su.priritia.linguacloud.adapter

import android.content.Context
import android.view.View
import su.priritia.linguacloud.Consts
import su.priritia.linguacloud.model.ListItem
import su.priritia.linguacloud.model.ListsAndFolders
import su.priritia.linguacloud.model.ListsAndFoldersHeader
import su.priritia.linguacloud.view.listsandfolders.LibFolderInLinearView
import su.priritia.linguacloud.view.listsandfolders.LibWordListInLinearView
import su.priritia.linguacloud.view.listsandfolders.ListsAndFoldersHeaderView
import su.priritia.linguacloud.view.search.MainSearchSimpleTextView

class SearchListAdapter : ItemAdapter() {

    private val staticItems = ArrayList<ListItem>()

    override fun getCustomView(context: Context, viewType: Consts.ItemType): View? {
        return when(viewType){
            Consts.ItemType.WORDLIST -> LibWordListInLinearView(context)
            Consts.ItemType.FOLDER -> LibFolderInLinearView(context)
            Consts.ItemType.HEADER -> ListsAndFoldersHeaderView(context)
            Consts.ItemType.SIMPLE_TEXT -> MainSearchSimpleTextView(context)
            else -> null
        }
    }

    fun addListAndFolders(laf: ListsAndFolders){
        val list = ArrayList<ListItem>()
        list.addAll(staticItems)
        list.addAll(makeLibData(laf))
        setItems(list)
    }

    /**
     * Folders come before lists, and a section is left out when its collection is null or empty,
     * so no header shows a zero count. For example, two folders and no lists give a FOLDER header
     * with count 2, then the two folders.
     */
    private fun makeLibData(fromNetwork: ListsAndFolders): List<ListItem>{
        val list = ArrayList<ListItem>()
        val folders = fromNetwork.folders
        val lists = fromNetwork.lists

        if (folders != null && folders.isNotEmpty()){
            val headerModel = ListsAndFoldersHeader()
            // headerType holds the item type's t value, which records which section this header
            // leads.
            headerModel.headerType = Consts.ItemType.FOLDER.t
            headerModel.count = folders.size
            list.add(headerModel)
            list.addAll(folders)
        }
        if (lists != null && lists.isNotEmpty()){
            val headerModel = ListsAndFoldersHeader()
            headerModel.headerType = Consts.ItemType.WORDLIST.t
            headerModel.count = lists.size
            list.add(headerModel)
            list.addAll(lists)
        }
        return list
    }

    fun addStaticItems(vararg staticItems: ListItem){
        this.staticItems.addAll(staticItems)
        addItems(this.staticItems)
    }

    fun addStaticItem(staticItem: ListItem){
        staticItems.add(staticItem)
        addItems(staticItems)
    }

}
