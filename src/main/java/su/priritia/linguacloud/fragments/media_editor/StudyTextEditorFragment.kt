/*
 * Edits the comment of one group word list, built on the base text editor. getData loads the
 * group's lists and emits the comment of the list that matches listId, and saveData sends the
 * edited text back to the server. Student mode comes from the arguments. It blanks the hint, makes
 * the field read-only once the comment is set, and makes back leave directly.
 */
package su.priritia.linguacloud.fragments.media_editor

import android.os.Bundle
import android.view.View
import android.widget.EditText
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import su.priritia.linguacloud.R
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.helper.Utils
import su.priritia.linguacloud.helper.utils.asObservable
import su.priritia.linguacloud.model.Lists
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver

class StudyTextEditorFragment : BaseTextEditorFragment() {

    private var isStudent = false
    private var groupId: Int? = null

    override fun getFragmentType(): Fragments
        = Fragments.TEXT_EDITOR

    /**
     * The group list whose comment is shown. getData sets it and saveData reads it, and it stays
     * null until loading finds a match.
     */
    var list: Lists? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isStudent = arguments?.getBoolean("IS_STUDENT") ?: false
        // groupId is null only when there are no arguments, because Bundle.getInt returns 0 for a
        // missing key.
        groupId = arguments?.getInt("MY_GROUPS_ID")
    }

    override fun onViewCreated(v: View) {
        super.onViewCreated(v)
        fixEt()
    }

    override fun tryBack() {
        // Students cannot edit, so they skip the base back handling and leave at once.
        if (!isStudent) {
            super.tryBack()
        } else {
            back()
        }
    }

    private fun fixEt() {
        if (isStudent) {
            clearHint()
        }
    }

    override fun getData(): Observable<String?> = asObservable<String?> { o ->
        o.onStart()
        // Without a groupId, the fallback branch below emits null and completes, so subscribers
        // still get one value and completion.
        if (groupId == null || Api.Request.getGroupListsAsync(groupId!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaObserver({lists ->
                    list = lists.lists.find { it.listId == listId }
                    // find gives null when the group has no list with this listId, so that case
                    // emits null just like a failed load.
                    o.onNext(list?.comment)
                    o.onCompleted()
                }, { _ ->
                    o.onNext(null)
                    o.onCompleted()
                })) == null) {
            o.onNext(null)
            o.onCompleted()
        }
    }

    override fun setComment(text: String?) {
        super.setComment(text)
        if (isStudent) {
            // This runs after the base sets the text, so students can read the comment but not
            // change it.
            Utils.setNonEditableField(view!!.findViewById<EditText>(R.id.etText))
        }
    }

    override fun saveData(text: String) {
        // The local copy lets the compiler smart-cast the mutable property after the null check.
        val list = list
        if (list != null) {
            list.comment = text
            lock()
        }
        if (list == null || Api.Request.editGroupListAsync(list)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaObserver({ response ->
                    unlock()
                    if (response.status == 1) {
                        if (isAdded) toast(R.string.ok)
                    } else {
                        if (isAdded) somethingWentWrong()
                    }
                    // Both server statuses go back, but a network error only unlocks and reports,
                    // which keeps the user in the editor.
                    back()
                }, {
                    unlock()
                    if (isAdded) somethingWentWrong()
                })) == null
        ) {
            // With no loaded list there is nothing to save, so the code reports the problem and
            // leaves.
            if (isAdded) somethingWentWrong()
            back()
        }
    }
}
