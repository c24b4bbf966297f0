/*
 * Emits the checker's cached premium lists, then completes. On first use it fetches them through
 * the API and caches them.
 */
package su.priritia.linguacloud.helper

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import su.priritia.linguacloud.model.PremiumListModel
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver

internal class PremiumListsLoader(val checker: PremiumListsChecker) :
    Function1<Subscriber<in List<PremiumListModel>?>, Unit> {
    override fun invoke(e: Subscriber<in List<PremiumListModel>?>) {
        e.onStart()
        // The cache is filled only in the success callback, so each call made while a fetch is
        // still pending starts its own request.
        if (checker.premiumLists == null) {
            Api.Request.getPremiumLists().observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaObserver(
                    {
                        checker.premiumLists = it
                        e.onNext(checker.premiumLists)
                        e.onCompleted()
                    }
                ))
            return
        } else {
            e.onNext(checker.premiumLists)
            e.onCompleted()
        }
    }

}
