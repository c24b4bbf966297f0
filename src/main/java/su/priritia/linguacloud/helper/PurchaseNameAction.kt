/*
 * Emits a pair for a list: the price read by SkuPriceParser, and the ids of all lists that share
 * its purchase token. Each lookup starts in the previous one's callback. Errors from the token
 * lookup are only printed, and the subscriber is never completed.
 */
package su.priritia.linguacloud.helper

import android.content.Context
import com.android.billingclient.api.SkuDetails
import rx.Subscriber
import su.priritia.linguacloud.helper.icommand.ICommand2
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.network.SimpleObserver

class PurchaseNameAction(val checker: PremiumListsChecker,
                         val context: Context,
                         val listId: Int) : (Subscriber<in Pair<Int, List<Int>>>) -> Unit {
    override fun invoke(e: Subscriber<in Pair<Int, List<Int>>>) {
        checker.getPurchaseName(context, listId).subscribe(SimpleObserver<String?> {purchaseName ->
            checker.pm?.checkPurchaseDetails(purchaseName, object : ICommand2<Boolean, SkuDetails> {
                override fun exec(b: Boolean?, details: SkuDetails?) {
                    checker.getListsSamePurchaseToken(context, purchaseName ?: "").subscribe (LambdaObserver<List<Int>> (
                            {
                                e.onNext(Pair(SkuPriceParser(details), it))
                            },
                            PrintStackTraceHandler
                    ))
                }

            })
        })
    }
}
