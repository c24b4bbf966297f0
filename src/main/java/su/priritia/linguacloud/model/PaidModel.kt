/*
 * Builds a PaidModel for a paid word list by chaining network and billing calls with RxJava 1
 * observables. makeFromNetwork first loads the list's data to get its name and cover. It then
 * looks up the purchase that unlocks the list and asks the billing manager for that purchase's
 * price. Next it finds every list sold under the same purchase and sums their words through
 * getWordsCount. Each step writes into one shared model instance as it finishes, and the model is
 * emitted only after the inner price chain completes.
 */
package su.priritia.linguacloud.model

import android.content.Context
import com.android.billingclient.api.SkuDetails
import rx.Observable
import rx.Subscriber
import su.priritia.linguacloud.helper.BillingSetupFinish
import su.priritia.linguacloud.helper.PremiumListsChecker
import su.priritia.linguacloud.helper.PremiumManager
import su.priritia.linguacloud.helper.icommand.ICommand2
import su.priritia.linguacloud.helper.utils.asObservable
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver

class PaidModel {

    var name:String? = null
    var coverUrl:String? = null
    var desc:String? = null
    var wordsCount:Int? = null
    var listCount:Int? = null
    var level:String? = null
    /**
     * Whole units parsed from the billing price string, or -1 when the billing details returned no
     * price.
     */
    var price:Int? = null

    companion object {

        /**
         * Сумма слов во всех листах wordlistIds. запрос по сети
         */
        @JvmStatic
        fun getWordsCount(vararg wordlistIds: Int): Observable<Int> {
            // With no ids the merge completes empty and reduce still emits its seed, so the sum is
            // 0. A failed request is reported only after the other requests finish.
            return Observable.mergeDelayError(wordlistIds.map { Api.Request.getListData(it) })
                    .reduce(ArrayList<Int>(), { list: ArrayList<Int>, data: ListData -> list.add(data.words?.size ?: 0); list })
                    .map { it.sum() }
        }

        /**
         * Each subscription creates a new model and runs the whole chain again.
         */
        @JvmStatic
        fun makeFromNetwork(context: Context, listId: Int): Observable<PaidModel> {
            return asObservable<PaidModel> { e: Subscriber<in PaidModel> ->
                val model = PaidModel()
                val toMerge: ArrayList<Observable<Boolean>> = arrayListOf()
                Api.Request.getListData(listId)
                        .map {
                            model.name = it.name
                            model.coverUrl = it.coverImageUrl
                            it //закинул данные, возвращаем посылку дальше
                        }
                        .subscribe(LambdaObserver({ listData: ListData ->
                            var premiumManager: PremiumManager? = null
                            // Emits the raw price string, then completes once the word and list
                            // counts are stored. If the purchase name is null it neither emits nor
                            // completes, so the model is not delivered.
                            val o: Observable<Boolean> = asObservable<String?> { ine: Subscriber<in String?> ->
                                e.onStart()
                                // имя покупки листа -> цена и число слов во всех листах этой покупки
                                val work = {
                                    PremiumListsChecker().also { checker ->
                                        checker.getPurchaseName(context, listId)
                                                .subscribe(LambdaObserver({ purchaseName: String? ->
                                                    if (null != purchaseName) {
                                                        premiumManager?.checkPurchaseDetails(purchaseName, object : ICommand2<Boolean, SkuDetails?> {
                                                            override fun exec(success: Boolean, details: SkuDetails?) {
                                                                ine.onNext(details?.price)
                                                                // Lists that share this purchase are counted
                                                                // together, so wordsCount covers the whole purchase
                                                                // and not just listId.
                                                                checker.getListsSamePurchaseToken(context, purchaseName)
                                                                        .subscribe(LambdaObserver({ ids: List<Int> ->
                                                                            //это длина всех листов
                                                                            getWordsCount(*ids.toIntArray())
                                                                                    .subscribe({ count: Int? ->
                                                                                        model.wordsCount = count
                                                                                        model.listCount = ids.count()
                                                                                        ine.onCompleted()
                                                                                    }, { err: Throwable -> ine.onError(err) })
                                                                        }))
                                                            }
                                                        })
                                                    }
                                                }))
                                    }
                                }
                                // Both callbacks passed to the manager run work. premiumManager is
                                // captured by reference, so the ?. call does nothing if work runs
                                // before this assignment.
                                premiumManager = PremiumManager(context, BillingSetupFinish { work() }, { work() })

                            }.map {
                                // Drops the last two characters, turns a decimal comma into a
                                // point and truncates, so "12,50xy" becomes 12.5 and then 12.
                                val price = if (it != null) {it.substring(0, it.length-2).replace(",",".").toDouble().toInt()} else {-1}
                                model.price = price
                                true
                            }
                            toMerge.add(o)
                            // The merge completing, not any emitted value, is what delivers the
                            // filled model.
                            Observable.mergeDelayError(toMerge)
                                    .subscribe({ _: Boolean? -> }, { err: Throwable -> e.onError(err) }, { e.onNext(model); e.onCompleted() })
                        }))
            }
        }
    }


}
