/*
 * Reads and updates the current portion of a word list stored in Realm; a word is in the portion
 * when its portion_id equals its list_id, and 0 means it is outside. Each function runs its query
 * through a Transaction helper and returns an Observable, except the portion setter, which reports
 * through a callback. Lists with game_type 3 are treated as repeat lists, using known = 1 words
 * and the list's repeat_score_limit. Other lists work with unknown words (known = 0). The progress
 * functions return pairs of total and completed amounts, counted either in groups of ten words or
 * in score points.
 */
package su.priritia.linguacloud.database.transaction

import rx.Observable
import su.priritia.linguacloud.database.model.Word
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.helper.newlogic.OnPlayAndLearnLogic
import su.priritia.linguacloud.network.LambdaObserver
import kotlin.math.ceil
import kotlin.math.floor

class PortionTransaction : Transaction() {

    companion object {

        @JvmStatic
        fun isPortionEnd(listId: Int): Observable<Boolean> = Transaction.NonRealm.workReturnAsync { r ->
            test("is portion end")
            // When the list is missing or is not a repeat list, the portion ends once no words are
            // left to study. For a repeat list, it ends once no words are left to repeat.
            val list = r.where(WordList::class.java).equalTo("id", listId).findFirst()
            if (list != null && list.game_type == 3)
                if (list.game_type == 3) {
                    val lastWordsToRepeat = WordsTransaction.RealmRequests.getLastWordsToRepeat(listId, r)
                    OnPlayAndLearnLogic.debugWords("last repeat", lastWordsToRepeat)
                    lastWordsToRepeat.isEmpty()
                } else {
                    true
                }
            else {
                WordsTransaction.RealmRequests.getLastWordsToStudy(listId, r).isEmpty()
            }
        }

        @JvmStatic
        fun getLastWordsInPortion(listId: Int): Observable<List<Word>> = Transaction.NonRealm.workReturnAsync { r ->
            test("is portion end")
            val list = r.where(WordList::class.java).equalTo("id", listId).findFirst()
            if (list != null && list.game_type == 3)
                if (list.game_type == 3) {
                    val repeatPortion = WordsTransaction.RealmRequests.getRepeatPortion(listId, r)
                    OnPlayAndLearnLogic.debugWords("last repeat", repeatPortion)
                    // copyFromRealm returns unmanaged copies, so the emitted list can be read
                    // outside the Realm instance r.
                    r.copyFromRealm(repeatPortion)
                } else {
                    r.copyFromRealm(WordsTransaction.RealmRequests.getLastWordsToStudy(listId, r))
                }
            else {
                r.copyFromRealm(WordsTransaction.RealmRequests.getLastWordsToStudy(listId, r))
            }
        }

        /**
         * Unknown words (known = 0) in the current portion, ordered by id.
         */
        @JvmStatic
        fun getPortionStudy(listId: Int): Observable<List<Word>> = workReturnListAsync { r ->
            r.where(Word::class.java)
                    .equalTo("list_id", listId)
                    .equalTo("portion_id", listId)
                    .equalTo("known", 0L)
                    .sort("id")
                    .findAll()
        }

        @JvmStatic
        fun calcStudyPortionCount(listId: Int): Observable<Pair<Int, Int>> = Transaction.NonRealm.workReturnAsync { r ->
            val canLearn = WordsTransaction.RealmRequests.getWordsCanLearnOrLearned(listId, r).size
            val learned = WordsTransaction.RealmRequests.getWordsLearned(listId, r).size
            // Counts are in groups of ten. ceil makes a partial group count toward the total, and
            // floor counts only full groups as done. For example, 23 learnable and 17 learned
            // words give (3, 1).
            val tp = ceil(canLearn / 10.0)
            val pp = floor(learned / 10.0)
            test("calcStudyPortionCount > locl:$canLearn | l:$learned | tp:$tp | pp:$pp")
            Pair(tp.toInt(), pp.toInt())
        }

        @JvmStatic
        fun calcPointsInCurrentPortion(listId: Int): Observable<Pair<Int, Int>> = Transaction.NonRealm.workReturnAsync { r ->
            val list = r.where(WordList::class.java).equalTo("id", listId).findFirst()
            // The limit is read only by the game_type 3 branch below.
            val limit = list?.repeat_score_limit
            val words = r.where(Word::class.java)
                    .equalTo("list_id", listId)
                    .equalTo("portion_id", listId)
                    .findAll()
                    .sort("id")

            // Outside repeat lists, each word is worth up to 100 points, so 4 words with scores
            // summing to 250 give (250, 400).
            val ps = words.sum("score").toInt()
            if (list != null && list.game_type == 3) {
                var pp = 0
                // Repeat lists allot 20 points per word. pp adds up how far each word is below
                // repeat_score_limit, and that shortfall is subtracted from the total. With a
                // limit of 20 and scores 5 and 20, pp is 15 and the result is (25, 40).
                val tp = words.size * 20

                words.forEach { pp += (limit!! - it.score) }

                Pair((tp - pp), words.size * 20)

            } else {
                test("score is $ps")
                Pair(ps, words.size * 100)
            }
        }

        @JvmStatic
        fun calcRepeatPortionCount(listId: Int): Observable<Pair<Int, Int>> = Transaction.NonRealm.workReturnAsync { r ->
            val allReq = WordsTransaction.RealmRequests.getWordsCanRepeat(listId, r).size
            val learnRep = WordsTransaction.RealmRequests.getWordsRepeatEqualScoreLimit(listId, r).size
            // Uses the same ceil/floor grouping as calcStudyPortionCount. For example, 15
            // repeatable words with 10 at the limit give (2, 1).
            val tp = ceil(allReq / 10.0)
            val pp = floor(learnRep / 10.0)
            test("allrec $allReq | learned $learnRep | tp $tp | pp $pp")
            Pair(tp.toInt(), pp.toInt())
        }

        @JvmStatic
        fun getPortion(listId: Int): Observable<List<Word>> = workReturnListAsync { r ->
            r.where(Word::class.java)
                    .equalTo("list_id", listId)
                    .equalTo("portion_id", listId)
                    .sort("id")
                    .findAll()
        }

        @JvmStatic
        fun getPortionRepeat(listId: Int): Observable<List<Word>> = workReturnListAsync { r ->
            val limit = r.where(WordList::class.java).equalTo("id", listId).findFirst()!!.repeat_score_limit
            // Selects words already known but still scoring below the list's repeat limit.
            r.where(Word::class.java)
                    .equalTo("list_id", listId)
                    .equalTo("portion_id", listId)
                    .equalTo("known", 1L)
                    .lessThan("score", limit)
                    .sort("id")
                    .findAll()
        }

        // Debug output hook; does nothing.
        private fun test(what: String) {}

        @JvmStatic
        fun setPortionAndGetChangedIds2(listId: Int, ids: Set<Int>, result: (ids: Set<Int>) -> Unit) {
            // res gathers the id of every word whose portion_id was written differently. It is
            // handed to result from the LambdaObserver callback after the unit of work runs.
            val res = mutableSetOf<Int>()
            // The first pass empties the whole current portion and records each id it clears. The
            // second pass puts the requested ids back. Because res is a set, a word that is
            // cleared and then reassigned stays in res even if it ends up in its original portion.
            workUnitAsync { r ->
                r.where(Word::class.java)
                        .equalTo("list_id", listId)
                        .notEqualTo("portion_id", 0L)
                        .findAll().sort("id")
                        .forEach {
                            it?.let {
                                val old = it.portion_id
                                it.portion_id = 0
                                if (old != 0) {
                                    res.add(it.id)
                                }

                            }
                        }

                // Eligible words are, for repeat lists, known words with a nonzero known_date; for
                // other lists, unknown words. Ids in ids that are not eligible are not placed.
                val gt = r.where(WordList::class.java).equalTo("id", listId).findFirst()?.game_type
                val words =
                        if (gt != null && gt == 3) {
                            r.where(Word::class.java)
                                    .equalTo("list_id", listId)
                                    .equalTo("known", 1L)
                                    .notEqualTo("known_date", 0L)
                                    .sort("id").findAll()
                        } else {
                            r.where(Word::class.java)
                                    .equalTo("list_id", listId)
                                    .equalTo("known", 0L)
                                    .sort("id").findAll()
                        }

                words?.forEach {
                    val oldPId = it.portion_id
                    // After the first pass, every portion_id is 0, so any word placed here is
                    // recorded as changed. Words not in ids stay at 0.
                    val portionId = if (ids.contains(it.id)) listId
                    else 0
                    it.portion_id = portionId
                    if (oldPId != portionId) {
                        res.add(it.id)
                    }
                }
            }.subscribe(LambdaObserver({ result(res) }))
        }


        @JvmStatic
        fun clearCurrentPortionWithIds(listId: Int): Observable<List<Int>> = Transaction.NonRealm.workReturnAsync { r ->
            val words = r.where(Word::class.java)
                    .equalTo("list_id", listId)
                    .notEqualTo("portion_id", 0L)
                    .findAll().sort("id")

            // The ids are taken before the reset, so the caller learns which words left the
            // portion.
            val ids = words.map { it.id }.toMutableList()

            words.forEach {
                it.portion_id = 0
            }

            ids
        }

        @JvmStatic
        fun setWordlistGameType(listId: Int, gameType: Int): Observable<Int?> = Transaction.NonRealm.workReturnAsync { r ->
            val list = r.where(WordList::class.java).equalTo("id", listId).findFirst()
            list?.let {
                it.game_type = gameType
            }
            // Emits the stored game type, or null when no list has that id.
            list?.game_type
        }
    }


}
