/*
 * Maps a premium list model to its android product name, or null when the model is null.
 */
package su.priritia.linguacloud.helper

import rx.functions.Func1
import su.priritia.linguacloud.model.PremiumListModel

internal object PurchaseNameSelector : Func1<PremiumListModel?, String?> {
    override fun call(t: PremiumListModel?): String? {
        return t?.android
    }
}
