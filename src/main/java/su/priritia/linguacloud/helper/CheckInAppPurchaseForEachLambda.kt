/*
 * Runs as an Rx emission body for one premium list. It asks the premium manager whether that
 * list's `android` purchase appears in the given purchases. It records the answer under the list
 * id in `outer.map` and under the folder id in `outer.folderMap`, then emits the answer once and
 * completes.
 */
package su.priritia.linguacloud.helper

import com.android.billingclient.api.Purchase
import rx.Subscriber
import su.priritia.linguacloud.helper.icommand.ICommand
import su.priritia.linguacloud.model.PremiumListModel

class CheckInAppPurchaseForEachLambda(
        private val premiumList: PremiumListModel,
        private val outer: CheckInAppPurchasesCommand,
        private val purchasesResult: Purchase.PurchasesResult?) : (Subscriber<in Boolean>) -> Unit {
    override fun invoke(ine: Subscriber<in Boolean>) {
        ine.onStart()
        // If `pm` is null the callback never runs, so the subscriber gets neither a value nor
        // completion.
        outer.checker.pm?.checkInAppPurchase(premiumList.android, purchasesResult?.purchasesList, object : ICommand<Boolean> {
            override fun exec(i: Boolean) {
                outer.map.put(premiumList.listId!!, i)
                // Lists sharing a folder id overwrite each other here, so the folder keeps the
                // last answer written.
                outer.folderMap.put(premiumList.folderId, i)
                ine.onNext(i)
                ine.onCompleted()
            }
        })
    }
}
