/*
 * Error handler that prints each throwable's stack trace and returns.
 */
package su.priritia.linguacloud.helper

object PrintStackTraceHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
