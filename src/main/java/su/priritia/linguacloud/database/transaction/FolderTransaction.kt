/*
 * Reads word lists and subfolders of a folder from the realm, with each query keyed on the
 * parent's folder_id. getAllWordListFromFolder gathers lists depth-first through all nested
 * folders, and the Observable variants wrap these queries in the Transaction helpers, which supply
 * the realm. The lists built here hold the objects returned by the queries, not copies made with
 * copyFromRealm.
 */
package su.priritia.linguacloud.database.transaction

import io.realm.Realm
import io.realm.RealmResults
import io.realm.kotlin.where
import rx.Observable
import su.priritia.linguacloud.database.model.Folder
import su.priritia.linguacloud.database.model.WordList

class FolderTransaction : Transaction() {

    companion object {

        @JvmStatic
        @JvmOverloads
        fun getAllWordListFromFolder(folderId: Int, realm: Realm, max: Int? = null): List<WordList> {
            val listOfAllFoldersWordLists = ArrayList<WordList>()
            val curFolderWordLists = realm.where<WordList>().equalTo("folder_id", folderId).findAll().sort("number")
            listOfAllFoldersWordLists.addAll(curFolderWordLists)

            // max only stops the descent: if the folder's own lists reach max, its children are
            // skipped, but the result is not cut down to max, and the recursive calls get no max.
            if (max != null && listOfAllFoldersWordLists.size >= max) {
                listOfAllFoldersWordLists.reverse()
                return listOfAllFoldersWordLists
            }

            val childFolders = realm.where<Folder>()
                    .equalTo("folder_id", folderId).findAll().sort("id")
            // Children are visited in id order, and each call reverses its own result before it is
            // appended. For example, folder A with lists a1 and a2 and child B with b1 and b2
            // gives B's result [b2, b1], then A's [a1, a2, b2, b1], which is reversed to [b1, b2,
            // a2, a1].
            for (child in childFolders) {
                val wordListsFromChild = getAllWordListFromFolder(child.id, realm)
                listOfAllFoldersWordLists.addAll(wordListsFromChild)
            }

            listOfAllFoldersWordLists.reverse()
            return listOfAllFoldersWordLists
        }

        @JvmOverloads
        @JvmStatic
        fun getAllWordListsFromFolderObs(folderId: Int, max: Int? = null): Observable<List<WordList>> = workReturnListAsync {
            return@workReturnListAsync getAllWordListFromFolder(folderId, it, max)
        }

        @JvmStatic
        fun getListsFromFolder(folderId: Int): Observable<List<WordList>> = workReturnListAsync {
            val wordListsFromFolder = ArrayList<WordList>()
            // Only the folder's direct lists are read, in query order with no sort, and they are
            // then reversed.
            val wordListsFromDb: RealmResults<WordList> = it.where<WordList>().equalTo("folder_id", folderId).findAll()
            for (wordList in wordListsFromDb) {
                wordListsFromFolder.add(wordList)
            }
            return@workReturnListAsync wordListsFromFolder.reversed()
        }

        @JvmStatic
        fun getFoldersFromFolders(folderId: Int): Observable<List<Folder>> = workReturnListAsync {
            return@workReturnListAsync it.where<Folder>().equalTo("folder_id", folderId).findAll()
        }

        @JvmStatic
        fun getFolder(folderId: Int): Observable<Folder> = workReturnAsync {
            // Id 0 gets a Folder built by Folder(true) instead of a query; any other id yields
            // null from findFirst when no folder matches.
            if (folderId == 0)
                return@workReturnAsync Folder(true)
            else
                return@workReturnAsync it.where<Folder>().equalTo("id", folderId).findFirst()
        }
    }
}
