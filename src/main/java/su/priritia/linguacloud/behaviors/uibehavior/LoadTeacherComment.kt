/*
 * Shows a word list's teacher comment in a TextView. Invoking it requests the lists of the word
 * list's group and picks the one matching copy_of. That list's comment becomes the view's text.
 * The view is held only weakly, so a response arriving after the view is gone changes nothing.
 * Failures are posted as sticky error dialog events.
 */
package su.priritia.linguacloud.behaviors.uibehavior

import android.widget.TextView

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

import retrofit2.HttpException

import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.event.ErrorDialogEvent
import su.priritia.linguacloud.helper.Utils
import su.priritia.linguacloud.model.Lists
import su.priritia.linguacloud.network.Api

class LoadTeacherComment(tv: TextView) : (WordList) -> Unit {
    private val weakTv = WeakReference(tv)

    override fun invoke(wordList: WordList) {
        Api.Request.getGroupLists(wordList.group_id)
                .map {
                    Utils.findList(it.lists, wordList.copy_of)
                }
                .subscribe(object : Api.DataSubscriber<Lists>() {
                    override fun onNext(lists: Lists) {
                        weakTv.get()?.text = lists.comment
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (e is HttpException)
                            // HTTP failures pass their status code into the event, while other
                            // errors pass only the message.
                            EventBus.getDefault().postSticky(ErrorDialogEvent(e.message(), e.code()))
                        else
                            EventBus.getDefault().postSticky(ErrorDialogEvent(e.message))
                    }
                })
    }
}
