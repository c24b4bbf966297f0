/*
 * Fetches all premium lists on an io thread and handles them on the main thread. It emits the ids
 * of every list that shares the in-app product name of the given list, then completes.
 */
package su.priritia.linguacloud.helper

import android.util.Log
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import su.priritia.linguacloud.helper.utils.tag
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.SimpleObserver

internal class OtherListsLoader(val checker: PremiumListsChecker, listId: Int) :
    Function1<Subscriber<in List<Int>>, Unit> {

    val listId = listId

    override fun invoke(emitter: Subscriber<in List<Int>>):Unit {
        emitter.onStart()

        Api.getInstance().getPremiumLists().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SimpleObserver { pjson ->
                val lists: MutableList<Int> = mutableListOf()
                // Stays null when no entry has the requested listId. The second filter then
                // matches entries whose android field is also null.
                var listInApp: String? = null
                Log.w(checker.tag(), ">>>>>> ${pjson?.size}")
                pjson?.filter {
                    it.listId != null && (it.listId as Int) == listId
                }
                    ?.firstOrNull()
                    ?.let {
                        listInApp = it.android
                    }
                Log.w(checker.tag(), ">>>>>> $listInApp")
                // Collects the ids of all lists sold under the same in-app product
                pjson?.filter {
                    // For example, if lists 3 and 7 share list 3's product, this emits [3, 7] in
                    // response order.
                    it.android == listInApp
                }?.forEach {
                    it.listId?.let { it1 -> lists.add(it1) }
                }

                // If pjson is null, an empty list is emitted.
                emitter.onNext(lists)
                emitter.onCompleted()
            })
    }
}
