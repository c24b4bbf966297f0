/*
 * On first use, loads the premium lists and caches them on the checker, then builds a
 * PremiumManager. When billing setup reports back through either callback, the checker checks
 * in-app purchases against the cached lists and feeds the subscriber a pair of Int-to-Boolean
 * maps.
 */
package su.priritia.linguacloud.helper

import android.content.Context
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import su.priritia.linguacloud.model.PremiumListModel
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver

class WhenReadyEmitter(private val checker: PremiumListsChecker,
                       private val context: Context)
    : (Subscriber<in kotlin.Pair<Map<Int, Boolean>, Map<Int, Boolean>>>) -> Unit {
    override fun invoke(emitter: Subscriber<in kotlin.Pair<Map<Int, Boolean>, Map<Int, Boolean>>>) {
        // The request runs only while no lists are cached on the checker.
        if (checker.premiumLists == null) {
            // Results are observed on the main thread before PremiumManager is built.
            Api.Request.getPremiumLists().observeOn(AndroidSchedulers.mainThread()).subscribe(LambdaObserver({ listModels: List<PremiumListModel> ->
                checker.premiumLists = listModels
                checker.pm = PremiumManager(context, BillingSetupFinish {
                    // Falls back to an empty list if the cache was cleared in the meantime.
                    checker.checkInAppPurchases(emitter, checker.premiumLists ?: ArrayList())
                }, {
                    checker.checkInAppPurchases(emitter, checker.premiumLists ?: ArrayList())
                })
            }))
        }
    }
}
