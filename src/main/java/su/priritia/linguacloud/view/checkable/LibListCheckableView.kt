/*
 * Shows a library wordlist as a checkable list row with a cover, name, pluralised word count,
 * checkbox state and a premium badge. The base class inflates getLayoutRes and passes the root to
 * build, which caches the children. setData then fills them from the wrapped LibWordlist and
 * starts an asynchronous premium check. That check shows or hides the badge once its observable
 * emits.
 */
package su.priritia.linguacloud.view.checkable

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.joooonho.SelectableRoundedImageView
import su.priritia.linguacloud.R
import su.priritia.linguacloud.helper.PremiumListsChecker
import su.priritia.linguacloud.helper.utils.loadByPicasso
import su.priritia.linguacloud.model.CheckableItem
import su.priritia.linguacloud.model.LibWordlist
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.view.CustomListItemView

class LibListCheckableView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomListItemView<CheckableItem<LibWordlist>>(context, attrs, defStyleAttr) {

    private lateinit var cb: CheckBox
    private lateinit var wordsCount: TextView
    private lateinit var name: TextView
    private lateinit var tvPremium: TextView
    private lateinit var cover: SelectableRoundedImageView
    private lateinit var clRoot: ConstraintLayout


    init {
        this.setMatchWrap()
    }

    override fun getLayoutRes() = R.layout.view_checkable_wordlist

    /**
     * The checkbox only mirrors model.isChecked. Nothing here writes the state back to the model.
     */
    override fun setData(model: CheckableItem<LibWordlist>) {
        loadByPicasso(cover, model.item.coverImageUrl, R.drawable.cover_default)
        name.text = model.item.name
        wordsCount.text = resources.getQuantityString(R.plurals.words_plurals,
            model.item.wordsCount, model.item.wordsCount)
        cb.isChecked = model.isChecked

        // The badge is set apart from the other fields because its value arrives later through an
        // observable.
        checkPremium(model.item)
    }

    /**
     * The badge is hidden first, so if this view is bound to a new item, it does not keep the
     * previous item's badge while the check runs. A new checker is created on every call.
     */
    private fun checkPremium(model: LibWordlist) {
        tvPremium.visibility = View.GONE
        val checker = PremiumListsChecker()
        // errors are ignored, the badge simply stays hidden
        checker.checkPremiumById(context, model.listId).subscribe(LambdaObserver({
            // The first component of the emitted pair decides visibility: true shows the badge and
            // false hides it.
            tvPremium.visibility = if(it.first) View.VISIBLE else View.GONE
        }, { }))
    }

    /**
     * Each lateinit field gets its value only here. setData and setOnClickListener need these
     * views, so build has to run first.
     */
    override fun build(v: FrameLayout) {
        cover = v.findViewById(R.id.ivCover)
        clRoot = v.findViewById(R.id.clRoot)
        cb = v.findViewById(R.id.checkBox)
        name = v.findViewById(R.id.tvName)
        wordsCount = v.findViewById(R.id.tvWordsCount)
        tvPremium = v.findViewById(R.id.tvPremium)
    }

    /**
     * The listener goes on clRoot. The checkbox gets no listener of its own here.
     */
    override fun setOnClickListener(l: OnClickListener) {
        clRoot.setOnClickListener(l)
    }

}
