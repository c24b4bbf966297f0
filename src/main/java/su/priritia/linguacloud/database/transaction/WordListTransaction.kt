/*
 * Reads and updates WordList records in Realm and exposes the results as RxJava Observables built
 * with the inherited async helpers. The five nested Func1 objects number the `position` field from
 * 1 to n in different orders. Each one changes the items in place and returns the same list, so it
 * can be dropped straight into an Observable `map`. The study state is derived from whether
 * `WordsTransaction.wordsToLearn` returns any words. `fixWordListGameType` sets `game_type` from
 * the word statuses, clears the current portion, and then reports back through its two callbacks.
 */
package su.priritia.linguacloud.database.transaction

import com.google.gson.Gson
import java.util.Collections
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.functions.Func2
import su.priritia.linguacloud.database.WordlistStudyState
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.model.pseudo.PseudoWordList
import su.priritia.linguacloud.network.SimpleObserver

class WordListTransaction : Transaction() {
    /**
     * Pre-increment makes the first item 1, so three lists get 1, 2, 3; an empty list comes back
     * untouched.
     */
    object SetPosition : Func1<List<WordList>, List<WordList>> {
        override fun call(lists: List<WordList>): List<WordList> {
            var pos = 0
            lists.forEach { it.position = ++pos }
            return lists
        }
    }

    /**
     * Post-increment means the last item ends at 1, so three lists get 3, 2, 1.
     */
    object SetReversedPosition : Func1<List<WordList>, List<WordList>> {
        override fun call(lists: List<WordList>): List<WordList> {
            var pos = 0
            // The first list gets the highest position (the list size)
            lists.forEach { it.position = lists.size - pos++ }
            return lists
        }
    }

    /**
     * Walks a reversed view, so the last item gets 1 and the first gets n. That is the same
     * numbering as SetReversedPosition, and the returned list keeps its input order.
     */
    object SetPositionReversed : Func1<List<WordList>, List<WordList>> {
        override fun call(lists: List<WordList>): List<WordList> {
            var pos = 0
            lists.reversed().forEach { it.position = ++pos }
            return lists
        }
    }

    /**
     * sortedBy builds a sorted copy, so only positions change and the returned list keeps its
     * input order; numbers 5, 2, 9 get positions 2, 3, 1.
     */
    object SetPositionByNumberReversed : Func1<List<WordList>, List<WordList>> {
        override fun call(lists: List<WordList>): List<WordList> {
            var pos = 0
            lists.sortedBy { it.number }.reversed().forEach { it.position = ++pos }
            return lists
        }
    }

    /**
     * The smallest number gets position 1; numbers 5, 2, 9 get positions 2, 1, 3.
     */
    object SetPositionByNumber : Func1<List<WordList>, List<WordList>> {
        override fun call(lists: List<WordList>): List<WordList> {
            var pos = 0
            lists.sortedBy { it.number }.forEach { it.position = ++pos }
            return lists
        }
    }

    companion object {
        /**
         * Keeps only lists in the folder whose `deleted` is not 1 and whose `group_id` is 0. Realm
         * sorts them by number, then the map re-sorts them in place with
         * WordList.NumberReverseComparator, so that comparator sets the final order.
         */
        @JvmStatic
        fun getWordlistFromFolder(folderId: Int): Observable<List<WordList>> =
                workReturnListAsync { realm ->
                    realm.where(WordList::class.java)
                            .equalTo("folder_id", folderId)
                            .notEqualTo("deleted", 1L)
                            .equalTo("group_id", 0L)
                            .sort("number")
                            .findAll()
                }
                        .map { lists ->
                            Collections.sort(lists, WordList.NumberReverseComparator())
                            lists
                        }

        @JvmStatic
        fun getWordList(id: Int): Observable<WordList> = workReturnAsync { realm ->
            realm.where(WordList::class.java)
                    .equalTo("id", id)
                    .findFirst()
        }

        /**
         * The write happens inside the helper's block. The map then reads the value back and emits
         * true when the stored game_type equals the requested one.
         */
        @JvmStatic
        fun changeWordListGameType(id: Int, gameType: Int): Observable<Boolean> = workReturnAsync { realm ->
            realm.where(WordList::class.java)
                    .equalTo("id", id)
                    .findFirst()
                    ?.also { it.game_type = gameType }
        }
                .map { it.game_type == gameType }

        /**
         * STUDY when at least one word is still to learn, otherwise REPEAT.
         */
        @JvmStatic
        fun getWordListState(listId: Int): Observable<WordlistStudyState> =
                WordsTransaction.wordsToLearn(listId)
                        .map { words ->
                            if (words.isNotEmpty())
                                WordlistStudyState.STUDY
                            else
                                WordlistStudyState.REPEAT
                        }

        /**
         * Zips the list's game_type with the same STUDY/REPEAT rule as getWordListState. It emits
         * true only for game_type 3 while in STUDY: game_type 3 with two words to learn gives
         * true, and game_type 0 gives false.
         */
        @JvmStatic
        fun doINeedToClearPortionInformation(listId: Int): Observable<Boolean> = Observable.zip(
                getWordList(listId).map { it.game_type },
                WordsTransaction.wordsToLearn(listId)
                        .map { words ->
                            if (words.isNotEmpty())
                                WordlistStudyState.STUDY
                            else
                                WordlistStudyState.REPEAT
                        },
                Func2<Int?, WordlistStudyState, Boolean> { gameType, state ->
                    gameType != null && gameType == 3 && state == WordlistStudyState.STUDY
                })

        /**
         * Serialises a PseudoWordList to JSON and parses it back into a map, so the keys are the
         * field names as Gson writes them.
         */
        @JvmStatic
        fun getWordListToUpload(listId: Int, ts: String): Observable<Map<String, String>> = workReturnAsync { realm ->
            realm.where(WordList::class.java)
                    .equalTo("id", listId)
                    .findFirst()
        }
                .map { list: WordList ->
                    val pwl = PseudoWordList(list, ts)
                    val s = Gson().toJson(pwl)
                    Gson().fromJson(s, HashMap::class.java) as HashMap<String, String>
                }

        /**
         * Unknown words force game_type 0. Otherwise, learned words in this list set it to 3. With
         * neither, nothing is written and neither callback runs.
         */
        @JvmStatic
        fun fixWordListGameType(listId: Int, update: (Int, Set<Int>) -> Unit, done: () -> Unit) {
            workAsync { realm ->
                val wordlist = realm.where(WordList::class.java)
                        .equalTo("id", listId)
                        .findFirst()
                val unknown = WordsTransaction.WordStatus.getUnknown(realm, listId)
                val learnedInThisList = WordsTransaction.WordStatus.getLearnedInThisList(realm, listId)
                if (unknown.isNotEmpty()) {
                    // A missing list skips this write, but the portion is still cleared and the
                    // callbacks still fire.
                    wordlist?.game_type = 0
                    PortionTransaction.clearCurrentPortionWithIds(listId)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(SimpleObserver { ids ->
                                update(listId, ids.toSet())
                                // `done` runs only after `update` has received the list id and the
                                // cleared ids as a set.
                                done()
                            })
                } else {
                    // Reached only when the list has no unknown words.
                    if (learnedInThisList.isNotEmpty()) {
                        wordlist?.game_type = 3
                        PortionTransaction.clearCurrentPortionWithIds(listId)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(SimpleObserver { ids ->
                                    update(listId, ids.toSet())
                                    done()
                                })
                    }
                }
            }
        }
    }
}
