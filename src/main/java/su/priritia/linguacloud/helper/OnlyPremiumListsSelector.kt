/*
 * Returns the given list of premium list models itself, with no filtering or copying.
 */
package su.priritia.linguacloud.helper

import rx.functions.Func1
import su.priritia.linguacloud.model.PremiumListModel

internal object OnlyPremiumListsSelector : Func1<List<PremiumListModel>, List<PremiumListModel>> {
    override fun call(t: List<PremiumListModel>): List<PremiumListModel> {
        return t
    }
}
