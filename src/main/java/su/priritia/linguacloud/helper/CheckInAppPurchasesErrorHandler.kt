/*
 * Error callback for purchase checks that only prints the stack trace.
 */
package su.priritia.linguacloud.helper

object CheckInAppPurchasesErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
