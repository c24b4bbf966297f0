/*
 * Fetches Translate records asynchronously through the shared Transaction helpers. It can return
 * all translations matching a word_id, or the first record whose id equals the given ID.
 */
package su.priritia.linguacloud.database.transaction

import rx.Observable
import su.priritia.linguacloud.database.model.Translate

class TranslateTransaction : Transaction() {

    companion object {
        @JvmStatic
        fun getTranslates(wordId: Int): Observable<List<Translate>> {
            return Transaction.workReturnListAsync { it.where(Translate::class.java).equalTo("word_id", wordId).findAll() }
        }

        @JvmStatic
        fun getTranslate(translateId: Int): Observable<Translate> {
            return Transaction.workReturnAsync { it.where(Translate::class.java).equalTo("id", translateId).findFirst() }
        }
    }
}
