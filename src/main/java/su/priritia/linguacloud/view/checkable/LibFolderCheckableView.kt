/*
 * Shows a library folder as a list row with four cover images, the folder name and a pluralised
 * word count. The base class inflates getLayoutRes and passes the root to build, which caches the
 * child views. setData fills them from the wrapped LibFolder. Both setData and setOnClickListener
 * use those cached views, so build has to run before either one.
 */
package su.priritia.linguacloud.view.checkable

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import su.priritia.linguacloud.R
import su.priritia.linguacloud.helper.utils.loadByPicasso
import su.priritia.linguacloud.model.CheckableItem
import su.priritia.linguacloud.model.LibFolder
import su.priritia.linguacloud.view.CustomListItemView

class LibFolderCheckableView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomListItemView<CheckableItem<LibFolder>>(context, attrs, defStyleAttr) {

    private lateinit var ivCover1: ImageView
    private lateinit var ivCover2: ImageView
    private lateinit var ivCover3: ImageView
    private lateinit var ivCover4: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvWordsCount: TextView
    private lateinit var llBackground: LinearLayout

    init {
        this.setMatchWrap()
    }

    override fun getLayoutRes() = R.layout.view_folder_checkable

    /**
     * Reads only the wrapped folder. The count string comes from the plural resource: for 1 word
     * Android picks the "one" form, and for 5 words it picks the form that the locale's rules
     * choose.
     */
    override fun setData(model: CheckableItem<LibFolder>) {
        setCovers(model.item)
        tvName.text = model.item.name
        // The count is passed twice: once to choose the plural form and once as the format
        // argument that puts the number into the text.
        tvWordsCount.text = resources.getQuantityString(R.plurals.words_plurals,
            model.item.wordsCount, model.item.wordsCount)
    }

    /**
     * All four slots get the same list_clap drawable as their fallback, so an empty slot looks the
     * same as the others.
     */
    private fun setCovers (item: LibFolder) {
        loadByPicasso(ivCover1, item.cover1, R.drawable.list_clap)
        loadByPicasso(ivCover2, item.cover2, R.drawable.list_clap)
        loadByPicasso(ivCover3, item.cover3, R.drawable.list_clap)
        loadByPicasso(ivCover4, item.cover4, R.drawable.list_clap)
    }

    /**
     * Each lateinit field gets its value only here. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun build(v: FrameLayout) {
        ivCover1 = v.findViewById(R.id.ivCover1)
        ivCover2 = v.findViewById(R.id.ivCover2)
        ivCover3 = v.findViewById(R.id.ivCover3)
        ivCover4 = v.findViewById(R.id.ivCover4)
        tvName = v.findViewById(R.id.tvName)
        tvWordsCount = v.findViewById(R.id.tvWordsCount)
        llBackground = v.findViewById(R.id.vgBackground)
    }

    /**
     * The listener goes on the inner vgBackground layout instead of this view, so taps on the row
     * reach it.
     */
    override fun setOnClickListener(l: OnClickListener) {
        llBackground.setOnClickListener(l)
    }

}
