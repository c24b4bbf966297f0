package su.priritia.linguacloud.network

import rx.Observable

/**
 * Serves fixed local data in the shape of an Api request, for content that has no endpoint.
 */
object PseudoApi {

    /**
     * Emits data at once and completes.
     */
    fun <T> requestWithoutDelay(data: T): Observable<T> = Observable.just(data)
}
