/*
 * Draws a progress bar and a continue button bound to a ChooseWordsProgressModel. setData installs
 * a callback on the model that redraws the progress from maxValue and getChecked(). It also draws
 * the progress once right away and hands continue taps to the model's tryNext. Binding a new model
 * replaces the callback on that model only.
 */
package su.priritia.linguacloud.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.linguacloud.R
import su.priritia.linguacloud.model.ChooseWordsProgressModel

class ChooseWordsBlueBottomWithProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<ChooseWordsProgressModel>(context, attrs, defStyleAttr) {

    private lateinit var tvContinue: TextView
    private lateinit var orangeProgress: QuadProgressView

    override fun getLayoutRes() = R.layout.view_choose_words_with_progress

    override fun build(v: FrameLayout) {
        tvContinue = v.findViewById(R.id.tvContinue)
        orangeProgress = v.findViewById(R.id.orangeProgress)
    }

    init {
        setMatchWrap()
    }

    override fun setData(model: ChooseWordsProgressModel) {
        model.updater = {
            orangeProgress.setData(model.maxValue, model.getChecked())
        }
        // Assigning updater does not itself draw, so the current state is drawn here as well.
        orangeProgress.setData(model.maxValue, model.getChecked())

        tvContinue.setOnClickListener { model.tryNext() }
    }
}
