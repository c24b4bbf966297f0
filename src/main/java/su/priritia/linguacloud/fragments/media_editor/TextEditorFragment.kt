/*
 * Edits a group word list's comment on its own, using the same load and save steps as the study
 * editor plus a remembered scroll position. onViewCreated wires the toolbar and listeners, then
 * loads the group's lists. It fills the field with the matching comment and scrolls to the offset
 * that TextPosition stores per listId. Text edits and touches store the current scroll offset, and
 * edits also mark the text as changed. The toolbar back button saves the comment to the server
 * only for non-students with changes, and otherwise just leaves.
 */
package su.priritia.linguacloud.fragments.media_editor

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.fragment_text_editor.*
import rx.android.schedulers.AndroidSchedulers
import su.priritia.linguacloud.R
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.fragments.NewBaseFragment
import su.priritia.linguacloud.helper.LambdaTextWatcher
import su.priritia.linguacloud.helper.Utils
import su.priritia.linguacloud.model.Lists
import su.priritia.linguacloud.model.TextPosition
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.view.ToolbarView

@Deprecated(message = "baseTextEditor: MyTEF | StudyTEF")
class TextEditorFragment : NewBaseFragment() {

    private var isStudent = false
    /**
     * When arguments exist but a key is missing, getInt yields 0 rather than null.
     */
    private var listId: Int? = null
    private var groupId: Int? = null

    override fun getLayoutRes() = R.layout.fragment_text_editor
    override fun getFragmentType(): Fragments
        = Fragments.TEXT_EDITOR

    /**
     * Set only when loading finds the list that matches listId, and tryBack needs it to save.
     */
    private var list: Lists? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isStudent = arguments?.getBoolean("IS_STUDENT") ?: false
        listId = arguments?.getInt("wordlist_id")
        groupId = arguments?.getInt("MY_GROUPS_ID")
    }

    override fun onViewCreated(v: View) {
        setToolbar()
        setListeners()
        fixEt()
        getData()
    }

    private fun fixEt() {
        if (isStudent) {
            etText.hint = ""
        }
    }

    private fun setListeners() {
        etText.addTextChangedListener(LambdaTextWatcher {
            // Every text change stores the scroll offset, so reopening this list returns near the
            // edited spot.
            savePosition(nestedScrollView.scrollY)
            somethingChange = true
        })
        // Returning false lets the scroll view still handle the touch.
        nestedScrollView.setOnTouchListener { _, _ -> savePosition(nestedScrollView.scrollY); false }
    }

    /**
     * The text watcher sets this. It also turns true when setComment fills the loaded text,
     * because the watcher is attached before getData runs.
     */
    private var somethingChange = false

    private fun tryBack() {
        if (!isStudent) {
            // Unchanged text leaves at once without a request.
            if (!somethingChange)
                back()
            else {
                if (list != null) {
                    list!!.comment = etText.text.toString()
                    val pos = nestedScrollView.scrollY
                    // The offset is stored before the request, so it is kept even if the save
                    // fails.
                    savePosition(pos)
                    changeListData(list!!)
                } else {
                    somethingWentWrong()
                    back()
                }
            }
        } else {
            back()
        }
    }

    private fun savePosition(pos: Int) {
        if (listId != null) {
            TextPosition.savePosition(context, listId!!, pos)
        }
    }

    private fun tryGetPosition(postPos: (Int) -> Unit) {
        if (listId != null) {
            postPos(TextPosition.findPosition(context, listId!!))
        }
    }

    private fun changeListData(l: Lists) {
        // Stays locked until a response or error arrives. Any server status goes back, while a
        // network error stays on screen.
        lock()
        Api.Request.editGroupListAsync(l)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaObserver({ response ->
                    unlock()
                    if (response.status == 1) {
                        if (isAdded) toast(R.string.ok)
                    } else {
                        if (isAdded) somethingWentWrong()
                    }
                    back()
                }, {
                    unlock()
                    if (isAdded) somethingWentWrong()
                }))
    }

    private fun getData() {
        // groupId ?: 0 only satisfies the type, since the null case is handled by the short
        // circuit and the fallback setComment(null).
        if (groupId == null || Api.Request.getGroupListsAsync(groupId ?: 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaObserver({ lists ->
                    setComment(lists.lists.find { it.listId == listId })
                }, { _ ->
                    setComment(null)
                })) == null
        ) {
            setComment(null)
        }
    }

    private fun setComment(lists: Lists?) {
        if (lists != null) {
            list = lists
            // The text is filled in only when listId is known, because tryGetPosition skips its
            // callback otherwise.
            tryGetPosition { position ->
                etText.setText(lists.comment)
                // Posting waits until the field has laid out the new text, so the scroll target
                // exists. For example, a saved 480 scrolls to y = 480.
                etText.post { nestedScrollView.smoothScrollTo(0, position) }
            }
        }
        // Students get a read-only field even when no list was found.
        if (isStudent) {
            Utils.setNonEditableField(etText)
        }
    }


    private fun setToolbar() {
        // The toolbar back button is the only caller of tryBack here.
        toolbar.setBackListener(object : ToolbarView.ToolbarListener {
            override fun onClick() {
                tryBack()
            }
        })
    }
}
