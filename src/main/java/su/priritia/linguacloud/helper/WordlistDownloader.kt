/*
 * Downloads a queue of word lists one at a time, saves each to Realm, and reports the ids that
 * failed once the queue is empty. run may first create a folder, then tryNext takes the head id.
 * load fetches that id with the network work on an io thread and the result delivered on the main
 * thread. onSuccess or onError removes the id and calls tryNext again, so downloads never overlap.
 * idsToDownload, errorIds and folder are shared across these steps, and doneListener must be set
 * before run, because done reads it only once.
 */
package su.priritia.linguacloud.helper

import android.annotation.SuppressLint

import io.realm.Realm

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import su.priritia.linguacloud.database.DBController
import su.priritia.linguacloud.database.NotMainRealm
import su.priritia.linguacloud.database.model.Folder
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.helper.icommand.ICommand
import su.priritia.linguacloud.model.SyncResponse
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.SyncApi

class WordlistDownloader : Runnable {

    private val idsToDownload: MutableList<Int> = mutableListOf()
    private val errorIds: MutableList<Int> = mutableListOf()
    var folder: Folder? = null
    var doneListener: ((errorIds: MutableList<Int>) -> Unit)? = null
    var folderName: String? = null

    @JvmOverloads
    constructor(ids: List<Int>, folderName: String? = null) {
        idsToDownload.addAll(ids)
        this.folderName = folderName
        log("init")
    }

    override fun run() {
        log("run")
        val name = folderName
        if(name != null) {
            // A folder is made only for a named batch of two or more ids. With a single id, folder
            // stays null and load passes folder id 0.
            if(idsToDownload.size > 1) {
                // The queue waits until the folder insert reports back, so every list in the batch
                // can be given the new folder's id.
                makeFolder2(name) {
                    folder = it
                    tryNext()
                }
            } else {
                tryNext()
            }
        } else {
            tryNext()
        }
    }

    private fun load(id: Int){
        log("load")
        // Each successful list also re-sends the folder sync, so a batch of three lists uploads
        // the folder three times.
        loadListData(id, folder?.id ?: 0).subscribe(DataObserver<WordList>({
            uploadFolder()
            // The next download starts only when the save calls its download callback. The upload
            // callback is empty, so upload completion is ignored.
            saveToDb(id, it, DEFAULT_SYNC, { onSuccess(id) }) { }
        },{
            onError(id)
        }))
    }

    private fun uploadFolder() {
        folder?.let {
            val date = Utils.getTimeStampString()
            FolderFromSearch3.uploadFoldersSync(mutableListOf(it),
                    date).subscribe(object : SyncApi.OfflineSubscriber<SyncResponse?>(){
                        override fun onNext(t: SyncResponse?) {

                        }
                    })
        }
    }

    private fun tryNext() {
        log("tryNext")
        // Always works on the head of the list. Both outcomes remove that id, so the loop
        // advances. A duplicated id is removed one copy at a time, so it is downloaded once per
        // copy.
        idsToDownload.firstOrNull()?.let {
            load(it)
        } ?: done()
    }

    internal fun onSuccess(current: Int){
        log("onSuccess")
        idsToDownload.remove(current)
        tryNext()
    }

    private fun onError(current: Int){
        log("onError")
        idsToDownload.remove(current)
        errorIds.add(current)
        tryNext()
    }

    /**
     * With an empty initial id list, this runs synchronously inside run and hands over an empty
     * errorIds.
     */
    private fun done(){
        log("done")
        doneListener?.invoke(errorIds)
    }

    // Logging is disabled.
    private fun log(what: String) {
    }

    private class DataObserver<T>(var onSuccess: ((t: T) -> Unit)? = null,
                                  var onError: ((t: Throwable) -> Unit)? = null) : Api.DataSubscriber<T>() {

        override fun onNext(t: T) {
            onSuccess?.let { it(t) }
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
            onError?.let { it(e) }
        }

    }

    companion object {
        const val DEFAULT_SYNC = true

        @JvmStatic
        fun saveToDb(id: Int, wordlist: WordList, sync: Boolean,
                     endDownloadListener: ((id: Int) -> Unit), endUploadListener: (() -> Unit)){

            // A fresh default Realm instance is opened on the new thread, because Realm instances
            // are bound to the thread that opened them.
            Thread(Runnable {
                WordlistFromSearch.testSaveToDBv4(Realm.getDefaultInstance(),
                        ICommand<Int> {
                            endDownloadListener(it)
                        }, id, wordlist,
                        ICommand<Void> {
                            endUploadListener()
                        },
                        sync)
            }).start()
        }

        @JvmStatic
        fun loadListData(wordlistId: Int): Observable<WordList> {
            return Api.getInstance()
                    .getListData(wordlistId)
                    .subscribeOn(Schedulers.io())
                    .map {
                        WordlistFromSearch.transformFromData(it)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * Differs from the one-argument overload only in passing folderId to transformFromData.
         */
        @JvmStatic
        fun loadListData(wordlistId: Int, folderId: Int): Observable<WordList> {
            return Api.getInstance()
                    .getListData(wordlistId)
                    .subscribeOn(Schedulers.io())
                    .map {
                        WordlistFromSearch.transformFromData(it, folderId)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }

        @JvmStatic
        @SuppressLint("CheckResult")
        private fun makeFolder2(folderName: String, insertListener: ((folder: Folder) -> Unit)? = null) {
            val r = Realm.getDefaultInstance()
            val folder = Folder()
            folder.name = folderName
            folder.id = DBController.Incrementer.getFolderID(NotMainRealm.getUniqID(Folder::class.java, r))
            folder.folder_id = 0
            // insertListener gets the same Folder object whose id was set above, once the insert
            // command executes.
            NotMainRealm.insertFolders(mutableListOf(folder), r, object : ICommand<Void> {
                override fun exec(v: Void?) {
                    insertListener?.let { it(folder) }
                }
            })
        }
    }


}
