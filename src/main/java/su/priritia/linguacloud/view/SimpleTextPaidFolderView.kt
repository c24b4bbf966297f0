/*
 * Paid-folder list row that shows only the text of a SimpleText model.
 */
package su.priritia.linguacloud.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.linguacloud.R
import su.priritia.linguacloud.model.SimpleText

/**
 * Simple text to use in paid folder.
 */
class SimpleTextPaidFolderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<SimpleText>(context, attrs, defStyleAttr) {

    override fun getLayoutRes() = R.layout.view_simple_text_paid_folder

    /**
     * Left empty because setData looks up its TextView by id on each call instead of caching it
     * here.
     */
    override fun build(v: FrameLayout?) {

    }

    init {
        setMatchWrap()
    }

    override fun setData(model: SimpleText) {
        findViewById<TextView>(R.id.tvSimpleTextPaidFolder).text = model.text
    }
}
