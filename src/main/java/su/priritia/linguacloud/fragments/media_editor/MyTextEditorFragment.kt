/*
 * Loads and saves the text stored for the current word list, and closes the screen after every
 * save attempt.
 */
package su.priritia.linguacloud.fragments.media_editor

import rx.Observable
import su.priritia.linguacloud.R
import su.priritia.linguacloud.database.transaction.TextTransaction
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.helper.utils.asObservable
import su.priritia.linguacloud.network.LambdaObserver

class MyTextEditorFragment : BaseTextEditorFragment() {
    override fun getFragmentType() = Fragments.TEXT_EDITOR_MY
    override fun getData(): Observable<String?> {
        listId?.let { return TextTransaction.getWordListText(it) }
        // Without a list there is no text: emit a single null
        return asObservable {
            it.onStart()
            it.onNext(null)
            it.onCompleted()
        }
    }

    override fun saveData(text: String) {
        listId?.let {
            // The boolean result picks between the done toast and the error message, and the
            // screen closes either way.
            TextTransaction.saveText(it, text).subscribe(LambdaObserver({
                when (it) {
                    true -> {toast(R.string.done); back()}
                    false -> {somethingWentWrong(); back()}
                }

            }))
        } ?: {
            somethingWentWrong(); back()
        }.invoke()
    }
}
