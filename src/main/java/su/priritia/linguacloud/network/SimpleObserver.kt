/*
 * An observer with only an onNext handler; completion does nothing and errors are only printed.
 */
package su.priritia.linguacloud.network

class SimpleObserver<T>(onNext: (T) -> Unit) : LambdaObserver<T>(onNext)
