/*
 * Reports whether a folder id is a key in the map, treating id 0 as absent.
 */
package su.priritia.linguacloud.helper

internal object FolderIdInMap: (Int, Map<Int, Boolean>)->Boolean{
    override fun invoke(folderId: Int, map: Map<Int, Boolean>):Boolean {
        return folderId!=0 && map.containsKey(folderId)
    }
}
