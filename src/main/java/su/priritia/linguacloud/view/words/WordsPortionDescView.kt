/*
 * Shows a SimpleText's text in a list item: setData writes it into tvWordsPortionText, which must
 * exist in the layout from getLayoutRes because it is found by id.
 */
package su.priritia.linguacloud.view.words

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import su.priritia.linguacloud.R
import su.priritia.linguacloud.model.SimpleText
import su.priritia.linguacloud.view.CustomListItemView

class WordsPortionDescView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : CustomListItemView<SimpleText>(context, attrs, defStyleAttr) {

    init {
        setMatchWrap()
    }

    override fun setData(model: SimpleText) {
        findViewById<TextView>(R.id.tvWordsPortionText).text = model.text
    }

    /**
     * No setup is done here, so all visible content comes from setData.
     */
    override fun build(v: FrameLayout?) {
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_words_portion_desc
    }
}
