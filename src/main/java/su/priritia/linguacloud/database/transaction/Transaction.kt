/*
 * Wraps Realm writes and reads in RxJava 1 Observables, so callers get results or errors through a
 * subscriber rather than through Realm callbacks. Each helper opens the default Realm, runs the
 * caller's lambda inside a transaction (a background one via executeTransactionAsync, or the
 * current thread via executeTransaction), and reports success or failure through onNext or
 * onError. Results are copied out with copyFromRealm while the transaction is still open; they are
 * stored in a captured local and emitted only after the commit. The companion helpers are
 * protected and meant for subclasses, while NonRealm is public.
 */
package su.priritia.linguacloud.database.transaction

import android.util.Log
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.RealmResults
import rx.Observable

// Выполнение транзакции на основном потоке не может напрямую вернуть управляемый Realm объект,
// при помощи Realm.copyFromRealm можно сделать "неуправляемую" копию, которая
// может быть изменена и на которой можно работать как с управляемым обьектом

open class Transaction {

    /**
     * Shared name strings for subclasses. Some values repeat: GROUP__ID and LIST_GROUP_ID are both
     * "group_id", and LINK_TYPE and TYPE are both "type".
     */
    companion object {
        const val ID = "id"
        const val _ID = "_id"
        const val FOLDER_ID = "folder_id"
        const val GROUP_ID = "groupId"
        const val GROUP__ID = "group_id"
        const val OWNER_ID = "ownerId"
        const val TITLE = "title"
        const val LINK_TYPE = "type"
        const val READ = "read"
        const val WORD_ID = "word_id"
        const val TEXT = "text"
        const val TRANSLATE = "translate"
        const val COPY_OF = "copy_of"
        const val IS_DICT = "isDict"
        const val IS_WORDS = "isWords"
        const val CHAMP_ID = "champ_id"
        const val NUMBER = "number"
        const val GAME = "game"
        const val GAME_SCORE_ID = "game_score_id"
        const val NOTIFICATION_ID = "notificationId"
        const val PORTION_ID = "portion_id"
        const val KNOWN_DATE = "known_date"
        const val LIST_GROUP_ID = "group_id"
        const val PARENT_FOLDER_ID = "parent_folder_id"
        const val STUDENT_ID = "studentId"
        const val KNOWN = "known"
        const val WORD = "word"
        const val TYPE = "type"
        const val DELETED = "deleted"
        const val SYNCHRONIZING = "synchronizing"
        const val USER_ID = "user_id"
        const val IS_NEW = "is_new"
        const val SCORE = "score"
        const val LIST_ID = "list_id"

        @JvmStatic
        protected fun debug(posTag: Int) {
            Log.w("DEBUG >>> ", "" + posTag)
        }

        @JvmStatic
        protected fun <T : RealmObject> insertOrUpdate(t: T, workDone: (Boolean) -> Unit) {
            val realm = Realm.getDefaultInstance()
            realm.executeTransactionAsync({ obj -> obj.insertOrUpdate(t) },
                    { workDone.invoke(true) }, { workDone.invoke(false) })
        }

        @JvmStatic
        protected fun workAsync(work: ((Realm) -> Unit)) {
            Observable.create<Unit> { subscriber ->
                subscriber.onStart()

                val realm = Realm.getDefaultInstance()
                realm.executeTransactionAsync({ obj -> work.invoke(obj) },
                        { subscriber.onNext(Unit) }, { err -> subscriber.onError(err) })

            }.subscribe({}, { err -> err.printStackTrace() })
        }

        @JvmStatic
        protected fun workUnitAsync(work: ((Realm) -> Unit)): Observable<Unit> {
            return Observable.create { subscriber ->
                subscriber.onStart()

                val realm = Realm.getDefaultInstance()

                realm.executeTransactionAsync({ obj -> work.invoke(obj) },
                        { subscriber.onNext(Unit) }, { err -> subscriber.onError(err) })
            }
        }

        @JvmStatic
        protected fun <T : RealmObject> workReturnAsync(work: ((Realm) -> T?)): Observable<T> {
            return Observable.create { emitter ->
                var r: T? = null

                emitter.onStart()

                val realm = Realm.getDefaultInstance()

                realm.executeTransactionAsync({ obj ->
                    val t = work.invoke(obj)

                    // A null result or an invalidated object, such as one deleted in the same
                    // transaction, is reported through onError instead of being copied.
                    when {
                        t == null -> emitter.onError(Throwable("object is null"))
                        !t.isValid -> emitter.onError(Throwable("object not valid"))
                        else -> r = obj.copyFromRealm(t)
                    }
                }, {
                    // r is still null when work returned null or an invalid object. That case
                    // reaches onError here too.
                    if (r != null) emitter.onNext(r as T) else emitter.onError(Throwable("object is null"))
                }, { err -> emitter.onError(err) })
            }
        }

        @JvmStatic
        protected fun <T : RealmObject> workReturnListAsync(work: ((Realm) -> List<T>?)): Observable<List<T>> {
            return Observable.create { subscriber ->

                var r: List<T> = ArrayList()

                subscriber.onStart()

                val realm = Realm.getDefaultInstance()

                realm.executeTransactionAsync({ obj ->
                    val t = obj.copyFromRealm(work.invoke(obj))
                    r = t
                }, { subscriber.onNext(r) }, { err -> subscriber.onError(err) })
            }
        }

        @JvmStatic
        protected fun <T : RealmObject> workReturnList(work: ((Realm) -> List<T>?)): Observable<List<T>> {
            return Observable.create { subscriber ->

                var r: List<T> = ArrayList()

                subscriber.onStart()

                val realm = Realm.getDefaultInstance()

                realm.executeTransaction { obj ->
                    val t = obj.copyFromRealm(work.invoke(obj))
                    r = t
                }

                subscriber.onNext(r)
            }
        }

        @JvmStatic
        protected fun <T : RealmObject> workReturn(work: ((Realm) -> T?)): Observable<T> {
            return Observable.create { emitter ->
                var r: T? = null

                emitter.onStart()

                val realm = Realm.getDefaultInstance()

                realm.executeTransaction({ obj ->
                    val t = work.invoke(obj)

                    when {
                        t == null -> emitter.onError(Throwable("object is null"))
                        !t.isValid -> emitter.onError(Throwable("object not valid"))
                        else -> r = obj.copyFromRealm(t)
                    }
                })

                if (r != null) emitter.onNext(r as T) else emitter.onError(Throwable("object is null"))
            }
        }
    }

    /**
     * These helpers are public and emit onCompleted where noted. T in workReturnAsync has no Realm
     * bound, so work may return any value, such as a count.
     */
    object NonRealm {
        @JvmStatic
        fun <T> workReturnAsync(work: ((Realm) -> T?)): Observable<T> {
            return Observable.create { emitter ->
                var workResult: T? = null

                Realm.getDefaultInstance().executeTransactionAsync({ obj ->
                    emitter.onStart()
                    // Set on the transaction thread and read in the success callback. A null
                    // result is cast to T and emitted as is.
                    workResult = work.invoke(obj)
                }, { emitter.onNext(workResult as T) }, { err -> emitter.onError(err) })
            }
        }

        @JvmStatic
        fun <T : RealmModel> workReturnCopyAsync(work: ((Realm) -> T?)): Observable<T> {
            return Observable.create { emitter ->
                var workResult: T? = null

                Realm.getDefaultInstance().executeTransactionAsync({ obj ->
                    emitter.onStart()
                    workResult = obj.copyFromRealm(work.invoke(obj))
                }, {
                    emitter.onNext(workResult as T)
                    emitter.onCompleted()
                }, { err -> emitter.onError(err) })
            }
        }

        @JvmStatic
        fun <T : RealmModel> workReturnListCopyAsync(work: ((Realm) -> RealmResults<T>?)): Observable<MutableIterable<T>> {
            return Observable.create { emitter ->
                var workResult: MutableIterable<T>? = null

                Realm.getDefaultInstance().executeTransactionAsync({ obj ->
                    emitter.onStart()
                    workResult = obj.copyFromRealm(work.invoke(obj))
                }, {
                    emitter.onNext(workResult as MutableIterable<T>)
                    emitter.onCompleted()
                }, { err -> emitter.onError(err) })
            }
        }
    }
}
