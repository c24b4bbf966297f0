/*
 * Base fragment that inflates a layout chosen by the subclass and hands the framework's view
 * callbacks on to simpler one-argument hooks. It also holds static helpers that reset a word
 * list's game type and send the list and its words to the sync API. Inflation calls getLayoutRes
 * and then the optional onCreateView(View) hook. The framework later calls onViewCreated, which
 * calls the abstract hook. The helpers chain database transactions into SyncApi requests, and
 * doOnMain and postOnMain run delayed work on the main thread.
 */
package su.priritia.linguacloud.fragments

import android.os.Bundle
import android.os.Handler
import android.support.annotation.LayoutRes
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import su.priritia.linguacloud.database.transaction.PortionTransaction
import su.priritia.linguacloud.database.transaction.WordListTransaction
import su.priritia.linguacloud.database.transaction.WordsTransaction
import su.priritia.linguacloud.helper.ListUploader
import su.priritia.linguacloud.helper.Utils
import su.priritia.linguacloud.model.SyncResponse
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.network.SyncApi

abstract class NewBaseFragment : BaseFragment() {

    protected abstract
    @LayoutRes
    fun getLayoutRes(): Int

    open fun onCreateView(v: View): Unit {
    }

    protected abstract fun onViewCreated(v: View): Unit

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     * The hook runs before the view is returned, so it can only do setup that does not need the
     * view to be attached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(getLayoutRes(), container, false)
        onCreateView(v)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first, and then the subclass hook runs with the inflated view.
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    companion object {
        @JvmStatic
        fun checkForGameTypeChanged(wordListId: Int, end: () -> Unit) {
            // end is passed to both callbacks of the outer observer, so the caller's continuation
            // runs in either case.
            WordListTransaction.doINeedToClearPortionInformation(wordListId)
                    .subscribe(LambdaObserver({
                        when (it) {
                            true -> {
                                // zip waits for both the ID list of the cleared portion and the
                                // game-type reset before it emits one Pair. Only then are the list
                                // and its words uploaded and end called.
                                Observable.zip(PortionTransaction.clearCurrentPortionWithIds(wordListId),
                                        PortionTransaction.setWordlistGameType(wordListId, 0),
                                        Func2 { w: List<Int>, s: Int? -> Pair(w, s) }
                                ).subscribe(LambdaObserver({
                                    // toSet removes duplicate IDs so that each word is uploaded
                                    // once.
                                    uploadWordListAndWords(it.first.toSet(), wordListId)
                                    end()
                                }, { end() }))
                            }
                            false -> {
                                PortionTransaction.setWordlistGameType(wordListId, 0)
                                        .subscribe(LambdaObserver({ uploadWordlist(wordListId) }, {}))
                                // end is called straight away, so it does not wait for the
                                // game-type update or the upload.
                                end()
                            }
                        }
                    }, { end() }))
        }

        fun uploadWords(ids: Set<Int>) {
            // All chunks share one timestamp, which is taken before the query runs.
            val timeStamp = Utils.getTimeStampString()
            val words = ArrayList<Int>(ids.size * 2)
            words.addAll(ids)
            WordsTransaction.getWords50ByWordsIDs(words).subscribe(LambdaObserver({ wordschunk ->
                for (words in wordschunk)
                    SyncApi.Request.saveWords(ListUploader.toUpload(words), timeStamp)
                            .subscribe(object : SyncApi.OfflineSubscriber<SyncResponse>() {
                                override fun onNext(t: SyncResponse) {

                                }
                            })
            }))
        }

        fun uploadWordlist(ids: Iterable<Int>) {
            // Each ID gets its own query, request and timestamp.
            for (id in ids)
                uploadWordlist(id)
        }

        fun uploadWordlist(listID: Int) {
            val timeStamp = Utils.getTimeStampString()
            WordListTransaction.getWordListToUpload(listID, timeStamp).subscribe(LambdaObserver({ newwordset ->
                SyncApi.Request.saveWordList(newwordset)
                        .subscribe(object : SyncApi.OfflineSubscriber<SyncResponse>() {
                            override fun onNext(t: SyncResponse) {
                            }
                        })
            }))
        }

        /**
         * The word-list upload and the words upload are started independently and can finish in
         * any order. Both use the same timestamp.
         */
        fun uploadWordListAndWords(ids: Set<Int>, listID: Int) {
            val timeStamp = Utils.getTimeStampString()
            WordListTransaction.getWordListToUpload(listID, timeStamp).subscribe(LambdaObserver({ newwordset ->
                SyncApi.Request.saveWordList(newwordset)
                        .subscribe(object : SyncApi.OfflineSubscriber<SyncResponse>() {
                            override fun onNext(t: SyncResponse) {
                            }
                        })
            }))

            val words = ArrayList<Int>(ids.size * 2)
            words.addAll(ids)
            WordsTransaction.getWords50ByWordsIDs(words).subscribe(LambdaObserver({ wordschunk ->
                for (words in wordschunk)
                    SyncApi.Request.saveWords(ListUploader.toUpload(words), timeStamp)
                            .subscribe(object : SyncApi.OfflineSubscriber<SyncResponse>() {
                                override fun onNext(t: SyncResponse) {
                                }
                            })
            }))
        }
    }

    /**
     * The subscription is not kept, so the delayed action cannot be cancelled; it is skipped once
     * the view is gone.
     */
    fun doOnMain(delay: Long = 0, l: () -> Unit): Unit {
        Observable
                .timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { if (view != null) l() }
    }

    protected fun postOnMain(delay: Long = 0L, l: () -> Unit): Unit {
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. Unlike doOnMain, it runs l even after the view is gone.
        Handler().postDelayed({
            l()
        }, delay)
    }

    protected fun debug(posTag: Int) {
        Log.w("DEBUG >>> ", posTag.toString())
    }
}
