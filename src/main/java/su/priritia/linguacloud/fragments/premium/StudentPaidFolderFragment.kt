/*
 * Handles purchase updates for the student paid folder. Inside the getPurchaseName callback, it
 * passes the purchases to premiumManager's in-app check with a command that goes back to the
 * student card screen; if premiumManager is null, the check is skipped.
 */
package su.priritia.linguacloud.fragments.premium

import com.android.billingclient.api.Purchase
import su.priritia.linguacloud.event.SwitchFragmentEvent
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.helper.icommand.ICommand

class StudentPaidFolderFragment : BasePaidFolderFragment() {

    override fun getFragmentType(): Fragments
        = Fragments.STUDENT_PAID_FOLDER

    override fun onPurchaseUpdated(purchases: List<Purchase>?) {
        getPurchaseName { pn -> premiumManager?.checkInAppPurchase(
            pn, purchases, ICommand<Boolean> { switchFragment(
                Fragments.STUDENT_CARD,
                SwitchFragmentEvent.Direction.BACKTO) })
        }
    }
}
