/*
 * Function object that sends a word-list map to the sync API as a save request and ignores the
 * response.
 */
package su.priritia.linguacloud.fragments

import su.priritia.linguacloud.model.SyncResponse
import su.priritia.linguacloud.network.SyncApi

private object WordListSaver : Function1<Map<String, String>, Unit> {
    override fun invoke(wordList: Map<String, String>) {
        SyncApi.Request.saveWordList(wordList).subscribe(object : SyncApi.OfflineSubscriber<SyncResponse>() {
            override fun onNext(t: SyncResponse) {

            }
        })
    }
}
