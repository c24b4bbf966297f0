/*
 * Runs one check per premium list against a billing query result and waits for all of them to
 * finish. It then stores the shared list and folder maps on the checker and emits them to the
 * subscriber as a pair.
 */
package su.priritia.linguacloud.helper

import com.android.billingclient.api.Purchase
import rx.Observable
import rx.Subscriber
import su.priritia.linguacloud.helper.icommand.ICommand2
import su.priritia.linguacloud.helper.utils.asObservable
import su.priritia.linguacloud.model.PremiumListModel
import su.priritia.linguacloud.network.LambdaObserver

class CheckInAppPurchasesCommand(
        val checker: PremiumListsChecker,
        private val premiumLists: List<PremiumListModel>,
        private val toCheck: MutableList<Observable<*>>,
        val map: MutableMap<Int, Boolean>,
        val folderMap: MutableMap<Int, Boolean>,
        val subscriber: Subscriber<in Pair<MutableMap<Int, Boolean>, MutableMap<Int, Boolean>>>
) : ICommand2<Boolean, Purchase.PurchasesResult>
{

    /**
     * toCheck is only appended to, so any observables already in it are merged too. If it ends up
     * empty, the merge completes at once and the maps are published unchanged.
     */
    override fun exec(first: Boolean, result: Purchase.PurchasesResult) {
        premiumLists.forEach{model->
            val observable = asObservable(CheckInAppPurchaseForEachLambda(model, this, result))
            toCheck.add(observable)
        }
        // Publishes the collected maps once every check has finished
        Observable.mergeDelayError(toCheck).subscribe(LambdaObserver(
                {  },
                CheckInAppPurchasesErrorHandler,
                {
                    // This runs only when no check failed, because mergeDelayError reports an
                    // error instead of completing. The checker is updated before the subscriber
                    // receives the pair.
                    checker.mapPremiumListIdPurchased = map
                    checker.mapPremiumFolderIdPurchased = folderMap
                    subscriber.onNext(map to folderMap)
                }
        ))
    }
}
