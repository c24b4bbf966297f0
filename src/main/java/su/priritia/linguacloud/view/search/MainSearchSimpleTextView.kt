/*
 * Shows a SimpleText's text in a list item: setData copies the model's text into the
 * tvMainSearchSimpleText view.
 */
package su.priritia.linguacloud.view.search

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import su.priritia.linguacloud.R
import su.priritia.linguacloud.model.SimpleText
import su.priritia.linguacloud.view.CustomListItemView

class MainSearchSimpleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : CustomListItemView<SimpleText>(context, attrs, defStyleAttr) {

    init {
        setMatchWrap()
    }

    /**
     * Looks the text view up by id on every call, so the layout returned by getLayoutRes must
     * already contain tvMainSearchSimpleText.
     */
    override fun setData(model: SimpleText) {
        findViewById<TextView>(R.id.tvMainSearchSimpleText).text = model.text
    }

    override fun build(v: FrameLayout) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.view_main_search_simple_text
    }
}
