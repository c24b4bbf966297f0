/*
 * Caches the premium list metadata and per-list and per-folder purchase flags, and answers queries
 * about them as RxJava Observables. Most queries go through `whenReady`, which reuses the cached
 * maps when all three caches are set and otherwise hands off to `WhenReadyEmitter`.
 * `checkInAppPurchases` gives fresh maps and the subscriber to `CheckInAppPurchasesCommand`
 * through `pm`. `CheckInAppPurchasesCompletion` later stores those maps back into the two map
 * fields. `pm` must be set first, because every call on it is null-safe and does nothing while it
 * is null.
 */
package su.priritia.linguacloud.helper

import android.content.Context
import com.android.billingclient.api.Purchase
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import su.priritia.linguacloud.helper.utils.asObservable
import su.priritia.linguacloud.model.PremiumListModel
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver

class PremiumListsChecker {

    var pm: PremiumManager? = null

    /**
     * Keyed by list id; it stays null until a purchase check completes.
     */
    var mapPremiumListIdPurchased: Map<Int, Boolean>? = null
    /**
     * Keyed by folder id; a folder holding several lists keeps the value of whichever list was
     * written last.
     */
    var mapPremiumFolderIdPurchased: Map<Int, Boolean>? = null
    var premiumLists: List<PremiumListModel>? = null

    //region Initializing

    private var retryCount = 10

    // Loads the premium lists, retrying on error while retries remain
    private fun getAndSavePremiumLists() {
        // The budget is spent on every request, successful or not, and is never reset. This
        // instance therefore sends at most 10 requests in total.
        if (retryCount > 0) {
            retryCount--
            Api.Request.getPremiumLists()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LambdaObserver(
                            { l ->
                                premiumLists = l
                            },
                            { t ->
                                t.printStackTrace()
                                // The retry runs immediately from the error callback, with no
                                // delay between attempts.
                                getAndSavePremiumLists()
                            }
                    ))
        }
    }

    //endregion

    //region Rx support

    // Emits the cached purchase maps if everything is loaded, otherwise loads them first
    private fun whenReady(context: Context): Observable<Pair<Map<Int, Boolean>, Map<Int, Boolean>>> {
        val checkInAppPurchasesObservable = asObservable(WhenReadyEmitter(this, context))
        // `premiumLists` is checked as well, because the map-based queries below read it after
        // `whenReady` emits.
        return if (mapPremiumListIdPurchased != null &&
                premiumLists != null &&
                mapPremiumFolderIdPurchased != null) {
            // The cached path emits the stored pair directly without querying purchases again.
            asObservable {
                it.onNext(Pair(mapPremiumListIdPurchased!!, mapPremiumFolderIdPurchased!!))
            }
        }
        else {
            checkInAppPurchasesObservable
        }
    }

    //endregion

    //region Api functions

    internal fun fetchPremiumLists(): Observable<List<PremiumListModel>> =
            asObservable(PremiumListsLoader(this)).map { it!! }

    //endregion

    //region Request functions

    internal fun checkInAppPurchases(e: Subscriber<in Pair<Map<Int, Boolean>, Map<Int, Boolean>>>, premiumLists: List<PremiumListModel>) {
        // Each call starts from empty maps that the command fills. Earlier cached maps are only
        // replaced when the check completes.
        val purchases = ArrayList<Observable<*>>()
        val map = mutableMapOf<Int, Boolean>()
        val folderMap = mutableMapOf<Int, Boolean>()
        pm?.queryInAppPurchases(CheckInAppPurchasesCommand(this, premiumLists, purchases, map, folderMap, e))
    }

    fun checkPremiumById(context: Context, id: Int): Observable<Pair<Boolean, Boolean>> {
        return whenReady(context).map(PremiumIdCheck(id))
    }

    fun checkPremiumByFolderId(context: Context, folderId: Int): Observable<Pair<Boolean, Boolean>> {
        return whenReady(context).map(FolderPurchaseCheck(folderId))
    }

    /**
     * The final step reads the cached `premiumLists` field, so it emits null when that field was
     * never loaded.
     */
    fun checkOnlyPremium(id: Int): Observable<Boolean?> =
        Api.Request.getPremiumLists()
            .observeOn(AndroidSchedulers.mainThread())
            .map(OnlyPremiumListsSelector)
            .map { premiumLists?.any { pm -> pm.listId == id } }


    /**@return PremiumListModel?.android
     */
    fun getPurchaseName(context: Context, id: Int): Observable<String> =
            whenReady(context)
                    .map {premiumLists?.firstOrNull { pm -> pm.listId == id }}
                    .map(PurchaseNameSelector)

    /**
     * Counts the lists whose `android` value equals the token. For example, three lists bought
     * with one token give 3.
     */
    fun getListsCount(context: Context, androidPurchaseToken: String): Observable<Int> =
            whenReady(context)
                    .map {premiumLists?.filter { pm -> pm.android == androidPurchaseToken }?.size}

    fun getListsSamePurchaseToken(context: Context, androidPurchaseToken: String): Observable<List<Int>> =
            whenReady(context)
                    .map {
                        // `mapNotNull` drops lists without an id, so this list can be shorter than
                        // the count from `getListsCount` for the same token.
                        premiumLists
                                ?.filter { pm -> pm.android == androidPurchaseToken }
                                ?.mapNotNull { it.listId }
                    }

    /**@return Purchase Price
     */

    fun getPurchasePrice(context: Context, listId: Int): Observable<Int> =
            asObservable(PurchasePriceAction(this, context, PurchasePriceLoader(this, context, listId)))


    /** use getPurchasePriceAndListInPurchase2
     * @return Pair(price, listId)
     */
    @Deprecated("use getPurchasePriceAndListInPurchase2")
    fun getPurchasePriceAndListInPurchaseOld(context: Context, listId: Int): Observable<Pair<Int, Int>> =
            asObservable(PurchasePriceEmitter(this, context, OldPurchaseNameAction(this, context, listId)))

    /**@return Pair(price, listsList)
     */
    fun getPurchasePriceAndListInPurchase(context: Context, listId: Int): Observable<Pair<Int, List<Int>>> =
            asObservable(PurchaseListPriceAction(this, context, PurchaseNameAction(this, context, listId)))

    /**
     * Unlike the `whenReady` queries, this takes no `Context`; the lookup is done by
     * `OtherListsLoader` with this checker.
     */
    fun getOtherListsByListId(listId: Int): Observable<List<Int>> =
            asObservable(OtherListsLoader(this, listId))

    /**@param listId word list id
     * @return purchase folder id
     */
    fun getPurchaseFolderIdByWordlistId(context: Context, listId: Int): Observable<Int> =
            asObservable(PurchaseFolderIdByWordlistLoader(this, listId)).map { it!! }

    /**
     * Takes no `Context` and does not go through `whenReady`; the answer comes from
     * `FolderPremiumEmitter` with this checker.
     */
    fun isFolderPremium(folderId: Int): Observable<Boolean> =
            asObservable(FolderPremiumEmitter(this, folderId))

    //endregion
}
