/*
 * Runs once the purchase checks finish. It copies the collected maps into the checker's cache and
 * sends them as one pair to the waiting subscriber.
 */
package su.priritia.linguacloud.helper

class CheckInAppPurchasesCompletion(private val outer: CheckInAppPurchasesCommand) : () -> Unit {

    override fun invoke() {
        outer.checker.mapPremiumListIdPurchased = outer.map
        outer.checker.mapPremiumFolderIdPurchased = outer.folderMap
        outer.subscriber.onNext(Pair(outer.map, outer.folderMap))
    }
}
