/*
 * Emits the listId of the premium model that matches the given list id, looked up in the checker's
 * premium lists.
 */
package su.priritia.linguacloud.helper

import rx.Subscriber
import su.priritia.linguacloud.network.LambdaObserver

internal class PurchaseFolderIdByWordlistLoader(
    private val checker: PremiumListsChecker,
    private val listId: Int
) : Function1<Subscriber<in Int?>, Unit> {
    override fun invoke(emitter: Subscriber<in Int?>) {
        emitter.onStart()

        // Fetch errors are forwarded to the emitter. When a match exists, the emitted id equals
        // listId.
        checker.fetchPremiumLists().subscribe(LambdaObserver(
            { premiumlists ->
                val id = premiumlists.firstOrNull { model -> model.listId != null && model.listId == listId }?.listId
                    ?: throw IllegalArgumentException("no premium model by listId:$listId")
                emitter.onNext(id)
                emitter.onCompleted()
            },
            { error -> emitter.onError(error) }
        ))
    }
}
