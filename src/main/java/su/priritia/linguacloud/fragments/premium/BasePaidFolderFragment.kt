/*
 * Shows a paid word folder and drives its in-app purchase. Arguments supply the list id and folder
 * name, the id loads a PaidModel from the network, and that model fills the header and bottom
 * button before the PremiumManager is created. Once billing setup finishes, the buy and recover
 * buttons appear. Buying resolves the list's purchase name, checks its SKU details and starts the
 * purchase flow. Purchase updates reset the app-wide premium checker and, once the purchase is
 * confirmed, replace this screen with the online word list.
 */
package su.priritia.linguacloud.fragments.premium

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import kotlinx.android.synthetic.main.fragment_paid_folder.*
import su.priritia.linguacloud.Controller
import su.priritia.linguacloud.R
import su.priritia.linguacloud.adapter.PaidFolderAdapter
import su.priritia.linguacloud.event.SwitchFragmentEvent
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.fragments.NewBaseFragment
import su.priritia.linguacloud.helper.ArgsBuilder
import su.priritia.linguacloud.helper.PremiumListsChecker
import su.priritia.linguacloud.helper.PremiumManager
import su.priritia.linguacloud.helper.icommand.ICommand
import su.priritia.linguacloud.helper.icommand.ICommand2
import su.priritia.linguacloud.model.PaidModel
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.network.SimpleObserver

abstract class BasePaidFolderFragment : NewBaseFragment(), PremiumManager.BillingUpdatesListener {

    /**
     * Created in setData after the folder data arrives, so every billing call through it is
     * skipped until then.
     */
    protected var premiumManager: PremiumManager? = null
    protected var adapter: PaidFolderAdapter? = null
    protected var listId: Int? = null
    protected var folderName: String? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_paid_folder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id leaves listId null, and then getData and getPurchaseName do nothing.
        listId = ArgsBuilder.create(arguments).getID()
        folderName = ArgsBuilder.create(arguments).text()
    }

    override fun onViewCreated(v: View) {
        setToolbar()
        initList()
    }

    protected open fun initPremiumManager() {
        premiumManager = PremiumManager(context, this) { error ->
            toast(getString(R.string.something_went_wrong) + " > " + error)
        }
    }


    protected open fun initList() {
        // The adapter outlives view recreation, so the loading row is added only on first
        // creation; setData clears it.
        if (adapter == null) {
            adapter = PaidFolderAdapter()
            adapter?.addLoading()
        }
        recyclerView.adapter = adapter
        getData()
    }

    protected open fun getData() {
        listId?.let {
            // The result is applied only while the view exists, because the response can arrive
            // after the view is destroyed.
            PaidModel.makeFromNetwork(context!!, it)
                    .subscribe(LambdaObserver<PaidModel>({ pm -> if (view != null) setData(pm) }, { error -> toast(error.message) }))
        }
    }

    protected open fun buy() {
        getPurchaseName { pn ->
            premiumManager?.checkPurchaseDetails(pn, ICommand2<Boolean, SkuDetails> { isSet, skud ->
                test(" buy " + isSet)
                // tryBuy ignores null details, so a true flag without SkuDetails still starts no
                // purchase.
                if (isSet) tryBuy(skud)
            }, { error ->
                toast(getString(R.string.something_went_wrong) + " > " + error)
                test("check d p if error")
            })
        }
    }

    protected open fun getPurchaseName(purchaseNameListener: (pn: String) -> Unit) {
        listId?.let { id ->
            context?.let {
                PremiumListsChecker().getPurchaseName(it, id).subscribe(SimpleObserver<String?> {
                    test((it == null).toString())
                    // A null purchase name ends the chain and the listener is never called.
                    it?.let { purchaseNameListener(it) }
                })
            }

        }
    }

    protected open fun tryBuy(skud: SkuDetails?) {
        if (skud != null)
            premiumManager?.initiatePurchaseFlow(activity as Activity, skud.sku, BillingClient.SkuType.INAPP) { error ->
                toast(getString(R.string.something_went_wrong) + " > " + error)
            }
    }

    protected open fun setToolbar() {
        toolbar.setBackListener { back() }
    }

    protected open fun setData(paidData: PaidModel) {
        adapter?.removeAll()
        paidFolderTopView.setArrowListener { onArrow(it) }
        paidFolderTopView.setData(paidData)
        when {
            // A count of 1 or null uses the single-price text, for example a count of 3 uses the
            // course text, and zero or a negative count leaves the button text unchanged.
            paidData.listCount == 1 || paidData.listCount == null -> tvBottomButton.text = getString(R.string.buy_for_n_roubles, paidData.price)
            paidData.listCount!! > 1 -> {
                tvBottomButton.text = getString(R.string.buy_course_for_n_roubles, paidData.price)
            }
        }
        // Every setData call builds a new PremiumManager and replaces the previous reference.
        initPremiumManager()
    }

    protected open fun onArrow(it: PaidModel) {

    }

    /**
     * In this class it is called only from onBillingClientSetupFinished, so the buttons stay
     * hidden until billing is ready.
     */
    protected open fun showBillingButtons() {
        tvBottomButton.visibility = View.VISIBLE
        tvRecoverPayment.visibility = View.VISIBLE
        tvBottomButton.setOnClickListener { buy() }
        tvRecoverPayment.setOnClickListener { tryRecoverPayment() }
    }

    protected open fun tryRecoverPayment() {
    }

    override fun onBillingClientSetupFinished() {
        showBillingButtons()
    }

    override fun onPurchasesUpdated(purchases: MutableList<Purchase>?) {
        Controller.getInstance().resetPremiumChecker()
        onPurchaseUpdated(purchases)
    }

    protected open fun onPurchaseUpdated(purchases: List<Purchase>?) {
            // The listId!! in the callback cannot throw, because getPurchaseName calls back only
            // when listId is non-null.
            getPurchaseName { pn ->
                premiumManager?.checkInAppPurchase(pn, purchases,
                        ICommand<Boolean> { switchFragment(Fragments.WORDLIST_ONLINE, SwitchFragmentEvent.Direction.REPLACE, bundleListID(listId!!)) })
            }
    }

    override fun onConsumeFinished(token: String?, result: Int) {

    }

    /**
     * Receives diagnostic strings from the purchase steps and does nothing here unless overridden.
     */
    protected open fun test(w: String) {
    }

}
