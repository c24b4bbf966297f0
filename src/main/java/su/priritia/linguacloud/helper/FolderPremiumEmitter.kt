/*
 * Fetches the premium lists through the checker and emits one Boolean telling whether any list
 * belongs to folderId, then completes; fetch errors go straight to the subscriber.
 */
package su.priritia.linguacloud.helper

import rx.Subscriber
import su.priritia.linguacloud.model.PremiumListModel
import su.priritia.linguacloud.network.LambdaObserver

class FolderPremiumEmitter(private val checker: PremiumListsChecker,
                           private val folderId: Int)
    : (Subscriber<in Boolean>) -> Unit {
    override fun invoke(emitter: Subscriber<in Boolean>) {
        emitter.onStart()
        checker.fetchPremiumLists().subscribe(LambdaObserver({ listModels: List<PremiumListModel> ->
            val folders = listModels.mapTo(ArrayList<Int>()) { it.folderId }
                    .distinct()
            // With list folders [3, 3, 5] and folderId 5 the result is true; distinct does not
            // change the answer.
            val result = folders.any { it == folderId }
            emitter.onNext(result)
            emitter.onCompleted()
        }, {
            emitter.onError(it)
        }))
    }
}
