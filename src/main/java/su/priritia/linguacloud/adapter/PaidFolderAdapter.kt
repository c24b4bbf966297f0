/*
 * Maps the item types of a paid folder list to their views and lets callers add a loading row.
 * Types other than LOADING and SIMPLE_TEXT give null from getCustomView.
 */
package su.priritia.linguacloud.adapter

import android.content.Context
import android.view.View
import su.priritia.linguacloud.Consts
import su.priritia.linguacloud.model.ListItem
import su.priritia.linguacloud.model.LoadingModel
import su.priritia.linguacloud.view.LoadingItemView
import su.priritia.linguacloud.view.SimpleTextPaidFolderView

class PaidFolderAdapter : ItemAdapter() {

    override fun getCustomView(context: Context, viewType: Consts.ItemType): View? {
        return when(viewType){
            Consts.ItemType.LOADING -> LoadingItemView(context)
            Consts.ItemType.SIMPLE_TEXT -> SimpleTextPaidFolderView(context)
            else -> null
        }
    }

    /**
     * Passes a new LoadingModel to addItem on each call.
     */
    fun addLoading(){
        addItem(LoadingModel())
    }

}
