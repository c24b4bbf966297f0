/*
 * Once the premium lists arrive, starts the subscriber, installs a fresh PremiumManager on the
 * checker, and hands the subscriber to a PurchaseNameAction from either billing callback.
 */
package su.priritia.linguacloud.helper

import android.content.Context
import rx.Subscriber
import su.priritia.linguacloud.model.PremiumListModel
import su.priritia.linguacloud.network.SimpleObserver

class PurchaseListPriceAction(val checker: PremiumListsChecker,
                              val context: Context,
                              val getPrice: PurchaseNameAction) : (Subscriber<in Pair<Int, List<Int>>>) -> Unit {
    override fun invoke(e: Subscriber<in Pair<Int, List<Int>>>) {
        checker.fetchPremiumLists().subscribe(SimpleObserver<List<PremiumListModel>> {
            e.onStart()
            // Both callbacks call getPrice with the same subscriber, so if both fire it receives
            // two pairs.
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
