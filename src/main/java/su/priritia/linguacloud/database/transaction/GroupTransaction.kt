/*
 * Finds every WordList whose group_id column equals the given group ID and delivers the matching
 * lists asynchronously as an RxJava Observable.
 */
package su.priritia.linguacloud.database.transaction

import rx.Observable
import su.priritia.linguacloud.database.model.WordList

class GroupTransaction : Transaction() {

    companion object {
        @JvmStatic
        fun getGroupListsIds(groupID: Int): Observable<List<WordList>> {
            return Transaction.workReturnListAsync { it.where(WordList::class.java).equalTo("group_id", groupID).findAll() }
        }
    }
}
