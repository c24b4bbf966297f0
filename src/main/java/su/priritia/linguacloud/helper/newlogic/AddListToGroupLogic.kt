/*
 * Copies a word list into a group from the local Realm database, uploads each copy, waits until
 * the server holds all of its words, then asks the server to attach that list to the group. fromDb
 * drives the chain: it fetches the list's comment text, copies the list on a worker thread while a
 * sticky LockEvent is posted, uploads each copied list, and stores its server ID. It then polls
 * the server's words every five seconds and finally calls addListToGroup. Failures go through
 * handleError, which releases the lock and posts an ErrorDialogEvent.
 */
package su.priritia.linguacloud.helper.newlogic

import android.annotation.SuppressLint

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import rx.android.schedulers.AndroidSchedulers

import su.priritia.linguacloud.database.NotMainRealm
import su.priritia.linguacloud.database.model.Word
import su.priritia.linguacloud.database.transaction.TextTransaction
import su.priritia.linguacloud.event.ErrorDialogEvent
import su.priritia.linguacloud.event.ListEndSyncEvent
import su.priritia.linguacloud.event.LockEvent
import su.priritia.linguacloud.helper.ListUploader
import su.priritia.linguacloud.helper.Logg
import su.priritia.linguacloud.helper.Utils
import su.priritia.linguacloud.helper.icommand.ICommand
import su.priritia.linguacloud.helper.utils.tag
import su.priritia.linguacloud.model.ListID
import su.priritia.linguacloud.model.SyncResponse
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver

class AddListToGroupLogic {
    companion object {
        @SuppressLint("CheckResult")
        @Suppress("MemberVisibilityCanPrivate")
        internal fun fromDbInner(wordListId: Int, groupID: Int, listener: (group: Int) -> Unit, fListener: (list: Int) -> Unit) {
            // Posted as sticky so subscribers that register later still see the lock; it is
            // cleared on the worker thread once the copy call returns.
            EventBus.getDefault().postSticky(LockEvent(true))
            Thread(Runnable {
                // Both callbacks are passed through unchanged; fromDb uses fListener to receive
                // the local id of each copied list.
                NotMainRealm.makeCopyOfListsToGroups4(wordListId, groupID, listener, fListener)
                EventBus.getDefault().postSticky(LockEvent(false))
            }).start()
        }

        /**
         * onlyListListener runs when the group callback fires, with the group number discarded.
         */
        fun fromDb(wordListId: Int, groupId: Int, onlyListListener: () -> Unit) {

            // The comment is fetched before anything is copied; if fetching it fails, the copy
            // still proceeds with a null comment.
            getCommentAndThan(wordListId, {
                comment: String? ->
                fromDbInner(wordListId, groupId, { onlyListListener() }, {
                    data: Int ->
                    Thread(Runnable {
                        val timestampString = Utils.getTimeStampString()
                        // exec runs after the upload finishes, and only then is the server asked
                        // for the list's new ID.
                        ListUploader.getListFromDB2v7ToBigData(data, timestampString, true, groupId, object : ICommand<Void> {
                            override fun exec(v: Void?) {
                                Api.Request.getServerListIDComp(data)
                                        .subscribe(LambdaObserver({
                                            id: ListID ->
                                            NotMainRealm.updateWordListIDAtGroupWithNewRealm(data, id.id)
                                            // The local word count is the target the server must
                                            // reach before the list is added to the group.
                                            val wordsCount = NotMainRealm.getWordsCount(data)
                                            getWordsAndAddToGroup2(groupId, data, wordsCount, id.id, comment)
                                        }, { e: Throwable -> handleError(e); NotMainRealm.deleteWordListWithNewRealm(data) }))
                            }
                        })

                    }).start()
                })
            })
        }

        /**
         * Delivers the list's text to end, or null after reporting the error, so end is called on
         * both paths.
         */
        private fun getCommentAndThan(wordListId: Int, end: (comment: String?) -> Unit) {
            TextTransaction.getWordListText(wordListId)
                    .subscribe(LambdaObserver({ end(it) }, { handleError(it); end(null) }))
        }

        fun getWordsAndAddToGroup(groupId: Int, data: Int, wordsCount: Int, listID: Int,
                                  wordsAdded: (Boolean) -> Unit = { _ -> }) {
            // Each poll waits five seconds before delivering the words, so the retry loop below is
            // throttled to one request per five seconds.
            Api.Request.getWords(data).delay(5, TimeUnit.SECONDS)
                    .subscribe(LambdaObserver({
                        list: List<Word> ->
                        Logg.i(tag(), "onNext: ${list.size} | $wordsCount | noComment!")
                        // For example, with wordsCount 20 a reply of 12 words triggers another
                        // poll, while a reply of 20 or more moves on to adding the list.
                        if (list.size >= wordsCount) {
                            NotMainRealm.getWordListByServerIDSyncOffWithNewRealm(listID)
                            Api.Request.addListToGroup(groupId, listID)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(LambdaObserver({
                                        response: SyncResponse ->
                                        if (response.status == 1) {
                                            EventBus.getDefault().postSticky(ListEndSyncEvent(listID, groupId))
                                            wordsAdded(true)
                                        } else {
                                            wordsAdded(false)
                                        }
                                    }, { e: Throwable -> handleError(e); NotMainRealm.deleteWordListWithNewRealm(data) }))
                        } else {
                            // Not all words are on the server yet, poll again
                            getWordsAndAddToGroup(groupId, data, wordsCount, listID, wordsAdded)
                        }
                    }, { e: Throwable -> handleError(e); NotMainRealm.deleteWordListWithNewRealm(data) }))
        }

        /**
         * Same flow as getWordsAndAddToGroup, except that the comment is logged and sent with the
         * add request.
         */
        internal fun getWordsAndAddToGroup2(groupId: Int, data: Int, wordsCount: Int, listID: Int, comment: String?,
                                            wordsAdded: (Boolean) -> Unit = { _ -> }) {
            Api.Request.getWords(data).delay(5, TimeUnit.SECONDS)
                    .subscribe(LambdaObserver({
                        list: List<Word> ->
                        Logg.i(tag(), "onNext: ${list.size} | $wordsCount | $comment")
                        if (list.size >= wordsCount) {
                            NotMainRealm.getWordListByServerIDSyncOffWithNewRealm(listID)
                            Api.Request.addListToGroup(groupId, listID, comment)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(LambdaObserver({
                                        response: SyncResponse ->
                                        if (response.status == 1) {
                                            EventBus.getDefault().postSticky(ListEndSyncEvent(listID, groupId))
                                            wordsAdded(true)
                                        } else {
                                            wordsAdded(false)
                                        }
                                    }, { e: Throwable -> handleError(e); NotMainRealm.deleteWordListWithNewRealm(data) }))
                        } else {
                            // The comment and callback are carried into each retry so the final
                            // request still has them.
                            getWordsAndAddToGroup2(groupId, data, wordsCount, listID, comment, wordsAdded)
                        }
                    }, { e: Throwable -> handleError(e); NotMainRealm.deleteWordListWithNewRealm(data) }))
        }

        @Suppress("MemberVisibilityCanPrivate")
        fun handleError(e: Throwable) {
            // The lock is released first so the interface is not left blocked after a failure
            // anywhere in the chain.
            EventBus.getDefault().postSticky(LockEvent(false))
            Logg.e(tag(), e)
            // HTTP failures also carry the status code into the dialog event; other errors pass
            // only their message.
            if (e is HttpException)
                EventBus.getDefault().postSticky(ErrorDialogEvent(e.message(), e.code()))
            else
                EventBus.getDefault().postSticky(ErrorDialogEvent(e.message))
        }
    }
}
