/*
 * Looks up a folder's purchased flag, giving false for id 0 or a missing key.
 */
package su.priritia.linguacloud.helper

internal object FolderIdPurchasedValue: (Int, Map<Int, Boolean>)->Boolean{
    override fun invoke(folderId: Int, map: Map<Int, Boolean>):Boolean {
        return if (folderId==0) false else map[folderId] ?: false
    }
}
