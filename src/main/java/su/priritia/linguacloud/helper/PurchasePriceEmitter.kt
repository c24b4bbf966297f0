/*
 * Waits for the checker to load the premium lists, then starts the subscriber and puts a new
 * PremiumManager on the checker. When billing setup reports back through either callback, it hands
 * the subscriber to getPrice, which is left to emit the Int pair.
 */
package su.priritia.linguacloud.helper

import android.content.Context
import rx.Subscriber
import su.priritia.linguacloud.model.PremiumListModel
import su.priritia.linguacloud.network.SimpleObserver

class PurchasePriceEmitter(private val checker: PremiumListsChecker,
                           private val context: Context,
                           private val getPrice: (Subscriber<in kotlin.Pair<Int, Int>>) -> Unit)
    : (Subscriber<in kotlin.Pair<Int, Int>>) -> Unit {
    override fun invoke(e: Subscriber<in Pair<Int, Int>>) {
        checker.fetchPremiumLists().subscribe(SimpleObserver { listModels: List<PremiumListModel> ->
            e.onStart()
            // Replaces whatever PremiumManager the checker held before.
            checker.pm = PremiumManager(context, BillingSetupFinish {
                getPrice(e)
            }, {
                getPrice(e)
            })
        })
    }
}
