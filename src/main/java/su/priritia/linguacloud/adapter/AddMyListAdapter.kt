/*
 * Shows the user's own folders and word lists, with word lists wrapped as CheckableItem so they
 * can be selected and folders left plain. setData only stores the source list, and search then
 * rebuilds the visible items from it, either all of them for a blank query or the name matches
 * otherwise. Until search is called, new data set through setData does not reach items. uncheckAll
 * and getChecked then work on whatever search last produced.
 */
package su.priritia.linguacloud.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View

import su.priritia.linguacloud.Consts
import su.priritia.linguacloud.database.model.Folder
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.helper.utils.tag
import su.priritia.linguacloud.helper.utils.UtilsTransform
import su.priritia.linguacloud.model.CheckableItem
import su.priritia.linguacloud.model.ListItem
import su.priritia.linguacloud.view.listsandfolders.MyFolderInLinearView
import su.priritia.linguacloud.view.words.CheckableWordListView

class AddMyListAdapter() : ItemAdapter(){

    /**
     * The source is kept apart from items, so each search starts again from the full set rather
     * than from the last filtered result.
     */
    private var data: List<ListItem> = mutableListOf<ListItem>()


    override fun getCustomView(context: Context, viewType: Consts.ItemType): View? {
        Log.w(tag(),    viewType.name)
        return when (viewType){
            Consts.ItemType.WORDLIST,
            Consts.ItemType.CHECKABLE_ITEM-> CheckableWordListView(context)
            Consts.ItemType.FOLDER -> MyFolderInLinearView(context)
            else -> null
        }
    }

    fun setData(l: List<ListItem>){
        data = l
    }

    fun search(s:String){
        // A query made only of whitespace also counts as blank and restores the full list.
        if(s.isBlank()){
            items = makeCheckableData()
        } else {
            filter(s)
        }
    }

    // Word lists become checkable, folders stay as they are
    private fun makeCheckableData(): List<ListItem> {

        val newItems = mutableListOf<ListItem>()

        // Entries that are neither WordList nor Folder are dropped.
        for (item in data){
            when (item) {
                is WordList -> newItems.add(CheckableItem(item))
                is Folder -> newItems.add(item)
            }
        }


        return newItems

    }

    @SuppressLint("DefaultLocale")
    private fun filter(s:String){
        // This is a case-insensitive substring match that keeps the source order. For example,
        // "ERB" matches a list named "Verbs".
        val filterList = data
                .filter {
                    when(it){
                        is WordList -> it.name.toLowerCase().contains(s, ignoreCase = true)
                        is Folder -> it.name.toLowerCase().contains(s, ignoreCase = true)
                        else -> false
                    }
                }

        // The explicit type arguments let wrapped word lists and plain folders share one
        // List<ListItem>.
        items = filterList.map<ListItem, ListItem> { if (it is WordList) CheckableItem(it) else it }
    }


    /**
     * Folders are not CheckableItem, so they are skipped.
     */
    fun uncheckAll(){
        items
                .filterIsInstance<CheckableItem<*>>()
                .forEach { it.isChecked = false }
    }


    /**
     * The first checked word list in display order is returned, or null when nothing is checked.
     */
    fun getChecked():WordList?{
        return  (items
                .filterIsInstance<CheckableItem<*>>()
                .firstOrNull { it.isChecked } )
                ?.item as WordList?
    }




}
