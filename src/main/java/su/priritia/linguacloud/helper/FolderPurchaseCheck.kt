/*
 * Maps a pair of list and folder maps to a pair: whether the folder id is in the folder map, and
 * its purchased flag.
 */
package su.priritia.linguacloud.helper

import rx.functions.Func1

internal class FolderPurchaseCheck(
    private val folderId: Int
) : Func1<Pair<Map<Int, Boolean>, Map<Int, Boolean>>, Pair<Boolean,Boolean>>
{
    /**
     * Only t.second is read. For example, folderId 5 with {5=false} gives (true, false).
     */
    override fun call(t: Pair<Map<Int, Boolean>, Map<Int, Boolean>>): Pair<Boolean, Boolean> {
        val folderInMap = FolderIdInMap(folderId, t.second)
        val folderIdValue = FolderIdPurchasedValue(folderId, t.second)
        return folderInMap to folderIdValue
    }
}
