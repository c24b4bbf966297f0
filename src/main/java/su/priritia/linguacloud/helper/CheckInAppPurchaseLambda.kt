/*
 * Runs as an Rx emission body for one premium list. It checks that list's `android` purchase
 * against the given purchases, stores the answer only in `outer.map` keyed by list id, then emits
 * it once and completes.
 */
package su.priritia.linguacloud.helper

import com.android.billingclient.api.Purchase
import rx.Subscriber
import su.priritia.linguacloud.helper.icommand.ICommand
import su.priritia.linguacloud.model.PremiumListModel

class CheckInAppPurchaseLambda(private val outer: CheckInAppPurchasesCommand, private val premiumList: PremiumListModel, private val purchasesResult: Purchase.PurchasesResult?) : (Subscriber<in Boolean>) -> Unit {
    override fun invoke(ine: Subscriber<in Boolean>) {
        ine.onStart()
        outer.checker.pm?.checkInAppPurchase(premiumList.android, purchasesResult?.purchasesList, object : ICommand<Boolean> {
            override fun exec(i: Boolean) {
                // `listId!!` throws for a list without an id before anything is emitted.
                outer.map.put(premiumList.listId!!, i)
                ine.onNext(i)
                ine.onCompleted()
            }
        })
    }
}
