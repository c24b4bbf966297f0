/*
 * Adapts an RxJava Observer to three optional lambdas, each a no-op by default.
 */
package su.priritia.linguacloud.network

import rx.Observer

open class LambdaObserver<T> @JvmOverloads constructor(var onNext: (T) -> Unit = {}, var onError: (Throwable) -> Unit = {}, var onCompleted: () -> Unit = {}) : Observer<T> {

    override fun onCompleted() {
        onCompleted.invoke()
    }

    override fun onNext(t: T) {
        onNext.invoke(t)
    }

    override fun onError(e: Throwable) {
        // The stack trace is printed before the handler runs.
        e.printStackTrace()
        onError.invoke(e)
    }
}
