package su.priritia.linguacloud.helper.newlogic

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import su.priritia.linguacloud.R

/**
 * Adds a translate item to the EditText's text-selection menu and passes the selected text to
 * onTranslate when that item is tapped. whenShowed receives true when the menu is created and
 * false when it is destroyed. The callback is installed in init, so creating this object replaces
 * any selection callback the EditText already had.
 */
class TranslateCallback (
        var editText: EditText,
        var onTranslate:(CharSequence)->Unit = {}
       ){
    var whenShowed:(Boolean)->Unit = {}

    init {
        editText.customSelectionActionModeCallback = object : ActionMode.Callback{
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                when(item?.itemId){
                    R.id.toTranslate -> {
                        onTranslate.invoke(editText.text.subSequence(editText.selectionStart, editText.selectionEnd))
                        // Returning true marks the click as handled; any other item returns false
                        // and keeps its default handling.
                        return true
                    }
                    else -> return false
                }
            }

            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                whenShowed.invoke(true)
                mode?.menuInflater?.inflate(R.menu.menu_translate, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                // Returning false tells the framework that the menu was not changed here.
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
                whenShowed.invoke(false)
            }
        }
    }
}
