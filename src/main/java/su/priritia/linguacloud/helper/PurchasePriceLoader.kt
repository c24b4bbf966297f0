/*
 * Resolves the in-app product name for a list and asks the checker's purchase manager for its
 * details. It then emits the price as a whole number.
 */
package su.priritia.linguacloud.helper

import android.content.Context
import com.android.billingclient.api.SkuDetails
import rx.Subscriber
import su.priritia.linguacloud.helper.icommand.ICommand2
import su.priritia.linguacloud.network.SimpleObserver

internal class PurchasePriceLoader(
    private val checker: PremiumListsChecker,
    private val context: Context,
    private val listId: Int
) : Function1<Subscriber<in Int>, Unit> {


    override fun invoke(e: Subscriber<in Int>) {
        checker.getPurchaseName(context, listId).subscribe(SimpleObserver {
            // Nothing is emitted when checker.pm is null.
            checker.pm?.checkPurchaseDetails(it, object : ICommand2<Boolean, SkuDetails> {
                // For example, the price "12,50xx" becomes "12,50", then "12.50", then 12.5, and
                // finally 12, since toInt truncates. Null details give -1.
                override fun exec(
                    first: Boolean,
                    second: SkuDetails?
                ) {
                    // Drops the last two characters of the price string and parses the rest; -1 when unknown
                    e.onNext(
                        second?.price?.substring(0, second.price.length - 2)?.replace(",", ".")?.toDouble()?.toInt() ?: -1
                    )
                }
            })
        })
    }
}
