/*
 * Builds a group search list where the caller's static rows come before the group results.
 * staticItems is kept across calls, so each addGroups call rebuilds the list as those rows
 * followed by the given groups. getCustomView picks views for SIMPLE_TEXT and GROUP and gives null
 * for other types.
 */
package su.priritia.linguacloud.adapter

import android.content.Context
import android.util.Log
import android.view.View
import su.priritia.linguacloud.Consts
import su.priritia.linguacloud.database.model.Group
import su.priritia.linguacloud.model.ListItem
import su.priritia.linguacloud.view.StudentGroupCloudView
import su.priritia.linguacloud.view.search.MainSearchSimpleTextView

class SearchGroupsAdapter : ItemAdapter() {

    private val staticItems = ArrayList<ListItem>()

    override fun getCustomView(context: Context, viewType: Consts.ItemType): View? {
        Log.w("TAG", viewType.name)
        return when(viewType){
            Consts.ItemType.SIMPLE_TEXT -> MainSearchSimpleTextView(context)
            Consts.ItemType.GROUP -> StudentGroupCloudView(context)
            else -> null
        }
    }

    /**
     * Static rows go first. For example, two static rows and three groups give a five-item list in
     * that order.
     */
    fun addGroups(l: List<Group>){
        val list = ArrayList<ListItem>()
        list.addAll(staticItems)
        list.addAll(l)
        setItems(list)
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
