/*
 * Reacts to purchase updates for a paid word-list folder by working inside the callback given to
 * getPurchaseName. There it asks the controller's premium checker for the other list ids linked to
 * the current list and downloads those word lists into folderName. Separately, it hands the
 * purchases to premiumManager with a command that replaces the screen with the online word list
 * for listId. The id query runs on the io scheduler and its result is handled on the main thread.
 * The purchase check starts right after subscribing, so the download and the screen switch proceed
 * independently. A toolbar listener can re-run this flow with an empty purchase list.
 */
package su.priritia.linguacloud.fragments.premium

import android.util.Log
import com.android.billingclient.api.Purchase
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import su.priritia.linguacloud.Controller
import su.priritia.linguacloud.event.SwitchFragmentEvent
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.helper.WordlistDownloader
import su.priritia.linguacloud.helper.icommand.ICommand
import su.priritia.linguacloud.helper.utils.tag
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.view.ToolbarView

class PaidFolderFragment : BasePaidFolderFragment() {

    override fun getFragmentType(): Fragments
        = Fragments.PAID_FOLDER

    override fun onPurchaseUpdated(purchases: List<Purchase>?) {

        log(1)

        // Builds a downloader for the given ids, attaches a done listener that logs the ids that
        // were not loaded as a warning, and then runs it.
        val load: (List<Int>) -> Unit = {
            log(7, ids = it)
            WordlistDownloader(it, folderName)
                .also {
                    it.doneListener = { notLoadedIds ->
                        log(8)
                        Log.w(tag(), notLoadedIds.toString())
                    }
                }.run()
        }

        getPurchaseName { pn ->
            log(2, pn)
            val premiumChecker = Controller.getInstance().premiumChecker
            // Fall back to list 0 when no list id is set
            val _listId = listId ?: 0
            log(3, pn, _listId)
            // The query is subscribed here and not awaited, so load may run before or after the
            // purchase check below.
            premiumChecker.getOtherListsByListId(_listId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaObserver<List<Int>>({
                    log(4, pn, _listId, it)
                    load(it)
                }))
            premiumManager?.checkInAppPurchase(pn, purchases, ICommand<Boolean> {
                log(5, pn, _listId)
                switchFragment(
                    Fragments.WORDLIST_ONLINE,
                    SwitchFragmentEvent.Direction.REPLACE,
                    bundleListID(listId!!))
            })
            log(6, pn, _listId)
        }
    }

    override fun setToolbar() {
        super.setToolbar()
    }

    // Debug trace point, does nothing
    private fun log(pos: Int, purchaseName: String? = null, listId: Int? = null, ids: List<Int> = emptyList()) {}

    private inner class WordlistHintListener(private val id: Int) : (List<Int>) -> Unit {

        override fun invoke(ids: List<Int>) {
            Log.w(tag(), "HINT  $folderName $ids")
            WordlistDownloader(ids).run()
        }
    }

    private inner class ToolbarClickListener : ToolbarView.ToolbarListener {

        override fun onClick() {
            // Passes an empty list rather than null, so the purchase flow runs again with no
            // purchases.
            onPurchaseUpdated(ArrayList<Purchase>())
        }
    }

    companion object {
        const val LOG = false
    }
}
