/*
 * Turns a lambda into an RxJava 1 Observable; the lambda runs on each subscription and must emit
 * and complete on its own.
 */
package su.priritia.linguacloud.helper.utils

import rx.Observable
import rx.Subscriber

fun <T> asObservable(work: (sub: Subscriber<in T>) -> Unit): Observable<T> {
    return Observable.create({ sub -> work(sub) })
}
