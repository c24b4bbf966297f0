/*
 * Binds a CheckableItem wrapping a WordWithTranslate to a list row with a checkbox, a play/pause
 * button, a progress indicator, a lock overlay and three word/translation panels. setData fills
 * the texts and shows one panel chosen by the item's closeState. It also registers an updater on
 * the model, so later changes to checked, played or locked state redraw just those parts. Taps on
 * the row and on the play button are passed, with the bound model, to listeners set through the
 * setter methods.
 */
package su.priritia.linguacloud.view.words

import android.content.Context
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import su.priritia.linguacloud.R
import su.priritia.linguacloud.model.CheckableItem
import su.priritia.linguacloud.model.WordWithTranslate
import su.priritia.linguacloud.view.CustomListItemView

class WordWithTranslateCheckable @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : CustomListItemView<CheckableItem<WordWithTranslate>>(context, attrs, defStyleAttr) {

    /**
     * Called with the bound model when the row is tapped. The empty default makes a tap do nothing
     * until a listener is set.
     */
    private var checkedListener: (CheckableItem<WordWithTranslate>) -> Unit = {}

    private var playListener: (CheckableItem<WordWithTranslate>) -> Unit = {}

    private var lockListener: () -> Boolean = { false }

    init {
        setMatchWrap()
    }

    override fun setData(model: CheckableItem<WordWithTranslate>) {
        // Dictionary items show their own score, and all other items show their totalScore.
        findViewById<WordProgressView>(R.id.progressWord).setData(model.item.state,
                if (model.item.forDict) model.item.score else model.item.totalScore)

        findViewById<TextView>(R.id.tvWord).text = model.item.word
        findViewById<TextView>(R.id.tvWord2).text = model.item.word
        findViewById<TextView>(R.id.tvTranslate).text = model.item.translate
        findViewById<TextView>(R.id.tvWord3).text = model.item.translate

        // Hiding all three panels first keeps a panel shown for an earlier model from staying
        // visible next to the new one.
        hideAll()
        // A missing closeState is written back into the model as LEFT, so a fresh item shows the
        // llWord panel.
        if (model.item.closeState == null) model.item.closeState = WordWithTranslate.State.LEFT
        model.item.closeState?.let {
            when (it) {
                WordWithTranslate.State.LEFT -> findViewById<LinearLayout>(R.id.llWord).visibility = View.VISIBLE
                WordWithTranslate.State.RIGHT -> findViewById<LinearLayout>(R.id.llTranslate).visibility = View.VISIBLE
                WordWithTranslate.State.CENTER -> findViewById<LinearLayout>(R.id.llWordTranslate).visibility = View.VISIBLE
                else -> {}
            }
        }

        // The updater refreshes only the checkbox, the play icon and the lock overlay. It does not
        // redraw the texts or the visible panel.
        model.setUpdater {
            updateChecked(it)
            updatePlay(it)
            updateLock(it)
        }

        updateChecked(model)
        updatePlay(model)
        updateLock(model)

        // The lambdas read the listener fields at tap time, so listeners set after setData still
        // receive the taps.
        findViewById<ImageView>(R.id.btPlayPause).setOnClickListener { playListener(model) }

        findViewById<LinearLayout>(R.id.llRoot).setOnClickListener { checkedListener(model) }
    }

    private fun updateLock(model: CheckableItem<WordWithTranslate>) {
        if (model.item.locked) findViewById<View>(R.id.bgEarlier).visibility = View.VISIBLE
        else findViewById<View>(R.id.bgEarlier).visibility = View.GONE
    }

    private fun updateChecked(model: CheckableItem<WordWithTranslate>) {
        // The change is posted to the checkbox's queue, so the checked state is applied after this
        // call returns, not during it.
        findViewById<CheckBox>(R.id.cbWordItem).post { findViewById<CheckBox>(R.id.cbWordItem).isChecked = model.isChecked }
    }

    private fun updatePlay(model: CheckableItem<WordWithTranslate>) {
        if (!model.item.played) {
            findViewById<ImageView>(R.id.btPlayPause).setImageResource(PLAY)
        } else {
            findViewById<ImageView>(R.id.btPlayPause).setImageResource(PAUSE)
        }
    }

    private fun hideAll() {
        findViewById<LinearLayout>(R.id.llWord).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llTranslate).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llWordTranslate).visibility = View.GONE
    }

    override fun build(v: FrameLayout?) {
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_word_with_translate_checkable
    }

    fun setCheckedListener(l: (CheckableItem<WordWithTranslate>) -> Unit) {
        checkedListener = l
    }

    fun setPlayListener(l: (CheckableItem<WordWithTranslate>) -> Unit) {
        playListener = l
    }

    fun setLockListener(l: () -> Boolean) {
        lockListener = l
    }

    companion object {
        @DrawableRes
        private val PAUSE = R.drawable.ic_button_pause_word
        @DrawableRes
        private val PLAY = R.drawable.ic_play_button
    }
}
