/*
 * Shows a word list's text in an editable field and scrolls back to the position saved for that
 * list. Subclasses load the text through getData and store it through saveData. Every edit and
 * every touch records the scroll offset. Selecting text offers translation or import into the
 * list. Back leaves at once if nothing was edited, and otherwise hands the text to saveData.
 */
package su.priritia.linguacloud.fragments.media_editor

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.fragment_text_editor.*
import rx.Observable
import su.priritia.linguacloud.R
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.fragments.NewBaseFragment
import su.priritia.linguacloud.helper.LambdaTextWatcher
import su.priritia.linguacloud.helper.newlogic.TextImporter
import su.priritia.linguacloud.helper.newlogic.TranslateCallback
import su.priritia.linguacloud.model.TextPosition
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.view.ToolbarView

abstract class BaseTextEditorFragment : NewBaseFragment() {
    override fun getLayoutRes() = R.layout.fragment_text_editor

    /**
     * Set by the text watcher; setComment clears it right after setText so that loading text is
     * not counted as an edit.
     */
    private var somethingChange = false
    protected var listId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null without arguments, which turns off loading text, saving positions,
        // translation and import.
        listId = arguments?.getInt("wordlist_id")
    }

    override fun onViewCreated(v: View) {
        setToolbar()
        setListeners()
        tryGetData()
    }

    protected open fun clearHint() {
        etText.hint = ""
    }

    private fun tryGetData() {
        getData().subscribe(LambdaObserver({ setComment(it) }))
    }

    private fun setListeners() {
        etText.addTextChangedListener(LambdaTextWatcher {
            savePosition(nestedScrollView.scrollY)
            somethingChange = true
        })
        TranslateCallback(etText, { toTranslate(it.toString()) }).whenShowed = { showTextImport(it) }
        nestedScrollView.setOnTouchListener { _, _ ->
            savePosition(nestedScrollView.scrollY)
            // Returning false leaves the touch to the scroll view, so scrolling still works after
            // the position is recorded.
            false
        }
    }

    private fun showTextImport(show: Boolean) {
        tvTextImport.visibility = if (show) View.VISIBLE else View.GONE
        tvTextImport.setOnClickListener {
            val importer = TextImporter()
            // Only the selected range is imported, and the done toast appears only when a list id
            // is known.
            importer.get(etText.text.subSequence(etText.selectionStart, etText.selectionEnd).toString()) {
                listId?.let { listId ->
                    importer.transformToWords(listId, it) {
                        toast(R.string.done)
                    }
                }
            }
        }
    }

    private fun toTranslate(wordToTranslate: String) {
        listId?.let {
            val bundle = Bundle()
            bundle.putString("WORD_TO_TRANSLATE", wordToTranslate)
            bundle.putInt("wordlist_id", it)
            switchFragment(Fragments.NEW_WORD, bundle)
        }
    }

    private fun tryGetPosition(postPos: (Int) -> Unit) {
        listId?.let { postPos(TextPosition.findPosition(context, it)) }
    }

    protected open fun setComment(text: String?) {
        text?.let { comment ->
            tryGetPosition { p ->
                etText.setText(comment)
                somethingChange = false
                // Posted so the scroll runs after the new text is laid out, when the saved offset
                // can be reached.
                etText.post { nestedScrollView.smoothScrollTo(0, p) }
            }
        }
    }

    private fun setToolbar() {
        toolbar.setBackListener { tryBack() }
    }

    protected open fun tryBack() {
        // When the text was edited, back is not called here; the subclass's saveData decides when
        // to leave.
        if (!somethingChange) back() else {
            savePosition(nestedScrollView.scrollY)
            saveData(etText.text.toString())
        }
    }

    private fun savePosition(pos: Int) {
        listId?.let { TextPosition.savePosition(context, it, pos) }
    }

    abstract fun getData(): Observable<String?>
    abstract fun saveData(text: String)
}
