/*
 * Header item for a paid folder. It fills the cover, name and list and word counts from a
 * PaidModel and shows a reply button whose taps go to a listener set by the caller. Views are
 * found by id on every setData call, so build does nothing.
 */
package su.priritia.linguacloud.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.joooonho.SelectableRoundedImageView
import su.priritia.linguacloud.R
import su.priritia.linguacloud.helper.utils.loadByPicasso
import su.priritia.linguacloud.model.PaidModel

class PaidFolderTopView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : CustomListItemView<PaidModel>(context, attrs, defStyleAttr) {

    override fun build(v: FrameLayout) {
    }

    override fun getLayoutRes(): Int = R.layout.view_paid_folder_top

    override fun setData(model: PaidModel) {
        with(model) {
            findViewById<SelectableRoundedImageView>(R.id.ivCover).loadByPicasso(coverUrl, R.drawable.cover_default)
            findViewById<TextView>(R.id.tvFolderName).text = name
            // Null counts show as 0 rather than the text "null".
            findViewById<TextView>(R.id.tvWordListsCount).text = (listCount ?: 0).toString()
            findViewById<TextView>(R.id.tvWordsCount).text = (wordsCount ?: 0).toString()

            findViewById<Button>(R.id.btReply).visibility = View.VISIBLE
            findViewById<Button>(R.id.btReply).setOnClickListener {
                // The field is read when the tap happens, so a listener set after setData still
                // receives it.
                arrowListener(model)
            }
        }
    }

    /**
     * Defaults to a no-op, so taps before setArrowListener is called do nothing.
     */
    private var arrowListener: (PaidModel) -> Unit = {}

    fun setArrowListener(l: (PaidModel) -> Unit) {
        arrowListener = l
    }
}
