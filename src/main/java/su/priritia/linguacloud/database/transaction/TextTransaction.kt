/*
 * Reads and writes Text records, each tied to a list ID, and returns every operation as an RxJava
 * Observable. Reads go through the Transaction.NonRealm async helpers. Saving builds a new Text
 * and hands it to insertOrUpdate, which reports one Boolean result.
 */
package su.priritia.linguacloud.database.transaction

import rx.Observable
import su.priritia.linguacloud.database.model.Text
import su.priritia.linguacloud.helper.utils.asObservable

class TextTransaction : Transaction() {
    companion object {
        @JvmStatic
        fun getAll(): Observable<List<Pair<Int, String>>> {
            // Splits the query result into single Text items, maps each to a (list ID, text) pair,
            // and gathers them back into one list.
            return Transaction.NonRealm.workReturnListCopyAsync { it.where(Text::class.java).findAll() }.flatMap { Observable.from(it) }.map {
                Pair(
                        it.getListId(), it.text)
            }.toList()
        }

        @JvmStatic
        fun getWordListText(listId: Int): Observable<String?> {
            return Transaction.NonRealm.workReturnAsync {
                val copy = it.where(Text::class.java)
                        .equalTo("list_id", listId).findFirst()

                // Null when no Text has this list_id.
                copy?.text
            }
        }

        @JvmStatic
        fun saveText(listId: Int, text: String): Observable<Boolean> {
            return asObservable { e ->
                e.onStart()
                val model = Text()
                model.text = text
                model.listId = listId
                // The callback emits the Boolean result and then completes, so the stream ends
                // only after the write reports back.
                Transaction.insertOrUpdate(model)
                { t: Boolean ->
                    e.onNext(t)
                    e.onCompleted()
                }
            }
        }
    }
}
