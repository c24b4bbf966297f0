/*
 * Adapts one callback to PremiumManager.BillingUpdatesListener: the setup-finished event runs
 * onFinished, while consume and purchase-update events are ignored.
 */
package su.priritia.linguacloud.helper

import com.android.billingclient.api.Purchase

class BillingSetupFinish(private val onFinished: () -> Unit) : PremiumManager.BillingUpdatesListener {

    override fun onBillingClientSetupFinished() {
        onFinished()
    }

    override fun onConsumeFinished(token: String?, result: Int) {}
    override fun onPurchasesUpdated(purchases: MutableList<Purchase>?) {}
}
