/*
 * Follows the same flow as PurchaseListPriceAction but emits a single Int: after the premium lists
 * arrive, it starts the subscriber, replaces checker.pm and passes the subscriber to getPrice from
 * either billing callback.
 */
package su.priritia.linguacloud.helper

import android.content.Context
import rx.Subscriber
import su.priritia.linguacloud.model.PremiumListModel
import su.priritia.linguacloud.network.SimpleObserver

class PurchasePriceAction(val checker: PremiumListsChecker,
                          val context: Context,
                          val getPrice: (Subscriber<in Int>) -> Unit) : (Subscriber<in Int>) -> Unit {
    override fun invoke(e: Subscriber<in Int>) {
        checker.fetchPremiumLists().subscribe(SimpleObserver<List<PremiumListModel>> {
            e.onStart()
            // Each fetch replaces any earlier manager held by the checker.
            checker.pm = PremiumManager(context, BillingSetupFinish (
                    {
                        getPrice(e)
                    }
            ), {
                getPrice(e)
            })

        })
    }
}
