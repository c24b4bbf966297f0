/*
 * Shows a course sign-up form whose subscribe button is usable only while the
 * SubscribeToCourseModel reports it is valid. onViewCreated wires the toolbar back action,
 * attaches one watcher per text field, and then sets the initial button state. Each watcher copies
 * its field's text into the matching model property and re-evaluates the button, so the model and
 * the button stay in step with every edit.
 */
package su.priritia.linguacloud.fragments.student

import android.support.design.widget.TextInputEditText
import android.view.View
import android.widget.TextView

import kotlinx.android.synthetic.main.fragment_subscribe_to_course.*

import su.priritia.linguacloud.R
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.fragments.NewBaseFragment
import su.priritia.linguacloud.helper.LambdaTextWatcher
import su.priritia.linguacloud.model.SubscribeToCourseModel
import su.priritia.linguacloud.view.ToolbarView

class SubscribeToCourseFragment : NewBaseFragment() {

    /**
     * Mirrors the five text fields; updateBottomButton reads only this model's isValid, so the
     * button reflects the last text written here.
     */
    private var subModel = SubscribeToCourseModel()

    override fun getFragmentType(): Fragments {
        return Fragments.SUBSCRIBE_TO_COURSE
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_subscribe_to_course
    }

    override fun onViewCreated(v: View) {
        setToolbar()
        setListeners()
        // Runs after the watchers are attached so the button matches the model's initial state
        // before anything is typed.
        updateBottomButton()
    }

    private fun setListeners() {
        setWatchers()
        tvSubscribeToCourse.setOnClickListener { subscribeToCourse() }
    }

    private fun subscribeToCourse() {
        toast("api >> subscribeToCourse")
    }

    private fun setWatchers() {
        // The watcher fires from afterTextChanged, so the model holds the complete new text before
        // the button is re-checked.
        tilEtName.addTextChangedListener(
            LambdaTextWatcher { text ->
                subModel.fullName = text.toString()
                updateBottomButton()
            })

        tilEtUniversity.addTextChangedListener(
            LambdaTextWatcher { text ->
                subModel.university = text.toString()
                updateBottomButton()
            })

        tilEtGroupName.addTextChangedListener(
            LambdaTextWatcher { text ->
                subModel.groupName = text.toString()
                updateBottomButton()
            })

        tilEtParentsName.addTextChangedListener(
            LambdaTextWatcher { text ->
                subModel.parentName = text.toString()
                updateBottomButton()
            })

        tilEtParentsEmail.addTextChangedListener(
            LambdaTextWatcher { text ->
                subModel.email = text.toString()
                updateBottomButton()
            })
    }

    private fun updateBottomButton() {
        // Both the enabled flag and the background come from isValid, so a disabled button always
        // shows the t50 drawable.
        tvSubscribeToCourse.isEnabled = subModel.isValid
        tvSubscribeToCourse.setBackgroundResource(if (subModel.isValid) R.drawable.clickable_blue_background
        else R.drawable.clickable_blue_t50_background
        )

    }

    private fun setToolbar() {
        toolbar.setBackListener { back() }
    }
}
