/*
 * Runs Realm queries over Word rows, which are grouped by list_id, and over WordList rows, whose
 * repeat_score_limit sets the score line used by the repeat queries. A word's state lives in two
 * fields: known 0 marks words still to learn. Known 1 with a nonzero known_date is what the
 * learned and repeat queries select. Known 1 with known_date 0, which setWordsIKnow writes, is
 * left out of those queries. The companion methods return rx Observables built by the inherited
 * work helpers, while RealmRequests and WordStatus take the caller's Realm and return live
 * RealmResults or detached copies.
 */
package su.priritia.linguacloud.database.transaction

import io.realm.Realm
import io.realm.RealmResults
import su.priritia.linguacloud.database.model.Word
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.helper.ListUploader
import su.priritia.linguacloud.model.UploadWord2

class WordsTransaction : Transaction() {
    companion object {

        @JvmStatic
        fun getWordsToRepeat(listId: Int): rx.Observable<List<Word>> {
            return workReturnListAsync { r ->
                val list = ArrayList<Word>()
                // The !! makes the call fail when no WordList has this id, rather than querying
                // with a missing limit.
                val repeat_score_limit = r.where(WordList::class.java).equalTo("id", listId).findFirst()!!.repeat_score_limit
                r.where(Word::class.java)
                        .equalTo("list_id", listId)
                        .lessThan("score", repeat_score_limit.toInt())
                        .equalTo("known", 1L)
                        .notEqualTo("known_date", 0L)

                        .findAll()

                        .sort("id")
                        .let {
                            list.addAll(it)
                        }
                list
            }
        }

        @JvmStatic
        fun getWord(id: Int): rx.Observable<Word> {
            // Yields whatever findFirst gives when no Word has this id.
            return workReturnAsync { r ->
                r.where(Word::class.java)
                        .equalTo("id", id)
                        .findFirst()
            }
        }

        @JvmStatic
        fun getWords(ids: Set<Int>): rx.Observable<List<Word>> {
            return workReturnListAsync { r ->
                val list = ArrayList<Word>()
                // Ids with no matching Word are skipped silently, so the result can be shorter
                // than ids, and its order follows the set's iteration order.
                for (id in ids)
                    r.where(Word::class.java)
                            .equalTo("id", id)
                            .findFirst()
                            ?.let {
                                list.add(it)
                            }
                list
            }
        }

        @JvmStatic
        fun getWords(ids: Set<Int>, realm: Realm): List<Word> {
            val list = ArrayList<Word>()
            for (id in ids)
                realm.where(Word::class.java)
                        .equalTo("id", id)
                        .findFirst()?.let {
                            list.add(it)
                        }
            return list
        }

        @JvmStatic
        fun getWords(ids: List<Int>, realm: Realm): List<Word> {
            val list = ArrayList<Word>()
            for (id in ids)
                realm.where(Word::class.java)
                        .equalTo("id", id)
                        .findFirst()?.let {
                            list.add(it)
                        }
            return list
        }

        @JvmStatic
        fun getWords(listId: Int): rx.Observable<List<Word>> {
            return workReturnListAsync { r ->
                r.where(Word::class.java)
                        .equalTo("list_id", listId)
                        .findAll()
                        .sort("id")
            }
        }

        @JvmStatic
        fun wordsToLearn(listId: Int): rx.Observable<List<Word>> {
            return workReturnListAsync { r ->
                r.where(Word::class.java)
                        .equalTo("list_id", listId)
                        .equalTo("known", 0L)
                        .findAll()
                        .sort("id")
            }
        }

        @JvmStatic
        fun getWordsCanToLearn(listId: Int): rx.Observable<List<Word>> {
            return workReturnListAsync { r ->
                r.where(Word::class.java)
                        .equalTo("list_id", listId)
                        .equalTo("known", 0L)
                        .findAll()
                        .sort("id")
            }
        }

        @JvmStatic
        fun setWordsIKnow(ids: List<Int>): rx.Observable<List<Int>> {
            return workReturnListAsync {
                val list = ArrayList<Word>()
                for (id in ids) {
                    it.where(Word::class.java)
                            .equalTo("id", id)
                            .findFirst()
                            ?.let {
                                // These writes go to the objects returned by the query on this
                                // Realm, so they must run where writes on it are allowed.
                                it.known = 1
                                it.known_date = 0
                                list.add(it)
                            }
                }
                list
            }.map {
                // Emits only the ids, so callers never hold the Realm objects that were changed.
                it.map { it.id }.toMutableList()
            }
        }

        @JvmStatic
        fun getWords50ByWordsIDs(ids: List<Int>): rx.Observable<List<List<UploadWord2>>> {
            return workReturnListAsync {
                getWords(ids, it)
            }.map {
                val list = ListUploader.wordsToUpload2(it)
                val list_ = ArrayList<List<UploadWord2>>()
                while (!list.isEmpty()) {
                    // The capacity of 100 only sizes the buffer; the inner loop caps each batch at
                    // 50.
                    val list__ = ArrayList<UploadWord2>(100)
                    for (i in 0 until 50) {
                        if (list.isEmpty())
                            break
                        val word = list.first()
                        list__.add(word)
                        // Removing the entry just taken from the front is what lets the outer loop
                        // stop once everything is batched.
                        list.remove(word)
                    }
                    list_.add(list__)
                }
                list_
            }
        }
    }

    /**
     * Query helpers that run on the caller's Realm and return live, id-sorted results, so they are
     * valid only while that Realm is open and on its thread.
     */
    object RealmRequests {


        @JvmStatic
        fun getWordsCanLearnOrLearned(listId: Int, realm: Realm): RealmResults<Word> {
            return realm.where(Word::class.java)
                    .equalTo("list_id", listId)
                    .equalTo("known", 0L)
                    .or()
                    .equalTo("list_id", listId)
                    .equalTo("known", 1L)
                    .notEqualTo("known_date", 0L)
                    .findAll()
                    .sort("id")

        }

        @JvmStatic
        fun getWordsLearned(listId: Int, realm: Realm): RealmResults<Word> {
            return realm.where(Word::class.java)
                    .equalTo("list_id", listId)
                    .equalTo("known", 1L)
                    .notEqualTo("known_date", 0L)
                    .findAll()
                    .sort("id")

        }

        @JvmStatic
        fun getWordsCanRepeat(listId: Int, realm: Realm): RealmResults<Word> {
            return getWordsLearned(listId, realm)

        }

        @JvmStatic
        fun getWordsRepeatEqualScoreLimit(listId: Int, realm: Realm): RealmResults<Word> {
            val limit = realm.where(WordList::class.java).equalTo("id", listId).findFirst()?.repeat_score_limit
            return realm.where(Word::class.java)
                    .equalTo("list_id", listId)
                    .equalTo("score", limit)
                    .equalTo("known", 1L)
                    .notEqualTo("known_date", 0L)
                    .findAll()
                    .sort("id")
        }

        @JvmStatic
        fun getWordsRepeatedByLimitScore(listId: Int): rx.Observable<Triple<Int, Int, Int>> {
            return Transaction.NonRealm.workReturnAsync {
                val list = it.where(WordList::class.java).equalTo("id", listId).findFirst()!!
                val repeat_score_limit = list.repeat_score_limit
                val learned = it.where(Word::class.java)
                        .equalTo("list_id", listId)

                        .equalTo("known", 1L)
                        .notEqualTo("known_date", 0L)

                        .findAll()
                        .sort("id")


                val repeated = it.where(Word::class.java)
                        .equalTo("list_id", listId)

                        .equalTo("known", 1L)
                        .notEqualTo("known_date", 0L)
                        .equalTo("score", repeat_score_limit - 20)

                        .findAll()
                        .sort("id")
                Triple(learned.size, repeated.size, repeat_score_limit)
            }

        }

        @JvmStatic
        fun getLastWordsToStudy(listId: Int, realm: Realm): RealmResults<Word> {
            return realm.where(Word::class.java)
                    .equalTo("list_id", listId)
                    .equalTo("portion_id", listId)
                    .equalTo("known", 0L)
                    .findAll()
                    .sort("id")
        }

        @JvmStatic
        fun getRepeatPortion(listId: Int, realm: Realm): RealmResults<Word> {
            val list = realm.where(WordList::class.java).equalTo("id", listId).findFirst()!!
            val repeat_score = list.repeat_score_limit

            return realm.where(Word::class.java)
                    .equalTo("list_id", listId)

                    .equalTo("portion_id", listId)

                    .equalTo("known", 1L)
                    .notEqualTo("known_date", 0L)

                    .lessThan("score", repeat_score.toInt())
                    .findAll()
                    .sort("id")
        }

        @JvmStatic
        fun getLastWordsToRepeat(listId: Int, realm: Realm): RealmResults<Word> {
            val list = realm.where(WordList::class.java).equalTo("id", listId).findFirst()
            val learned = realm.where(Word::class.java)
                    .equalTo("list_id", listId)

                    .equalTo("known", 1L)
                    .notEqualTo("known_date", 0L)
                    .findAll()
                    .sort("id")
            // set collects distinct scores, and learned_temp keeps the first word seen for each,
            // so its size is the number of distinct learned scores; for example, scores 40, 40, 60
            // give 2.
            val set = HashSet<Int>()
            val learned_temp = ArrayList<Word>()
            for (i in learned) {
                if (set.add(i.score))
                    learned_temp.add(i)
            }
            // All learned words share one score: take the ones above the repeat limit
            if (learned_temp.size == 1) {
                return realm.where(Word::class.java)
                        .equalTo("list_id", listId)

                        .equalTo("portion_id", listId)

                        .equalTo("known", 1L)
                        .notEqualTo("known_date", 0L)
                        .greaterThan("score", list!!.repeat_score_limit.toInt())
                        .findAll()
                        .sort("id")
            }
            // With two or more distinct scores, or no learned words at all (size 0), it returns
            // the portion still below the limit.
            return realm.where(Word::class.java)
                    .equalTo("list_id", listId)

                    .equalTo("portion_id", listId)

                    .equalTo("known", 1L)
                    .notEqualTo("known_date", 0L)
                    .lessThan("score", list!!.repeat_score_limit.toInt())
                    .findAll()
                    .sort("id")
        }
    }

    /**
     * Classifies a list's words by known state; the outer functions copy results out of Realm and
     * then filter on totalScore.
     */
    object WordStatus {
        /**
         * Raw state queries with no totalScore filter, returned as live results.
         */
        object WithoutTotalScore {


            fun getLearnedInThisList(realm: Realm, listId: Int): RealmResults<Word> {
                val learnedInThisList = realm.where(Word::class.java)
                        .equalTo("list_id", listId)
                        .equalTo("known", 1L)
                        .notEqualTo("known_date", 0L)
                        .findAll()
                        .sort("id")

                return learnedInThisList
            }

            fun getLearnedAtAnotherList(realm: Realm, listId: Int): RealmResults<Word> {
                // Known words with known_date 0, the state setWordsIKnow produces.
                val learnedAnother = realm.where(Word::class.java)
                        .equalTo("list_id", listId)
                        .equalTo("known", 1L)
                        .equalTo("known_date", 0L)
                        .findAll()
                        .sort("id")
                return learnedAnother
            }

            fun getLearnedBefore(realm: Realm, listId: Int): RealmResults<Word> {
                // Every known word regardless of known_date, so this covers both
                // getLearnedInThisList and getLearnedAtAnotherList.
                val learnedBefore = realm.where(Word::class.java)
                        .equalTo("list_id", listId)
                        .equalTo("known", 1L)
                        .findAll()
                        .sort("id")
                return learnedBefore
            }

            fun getUnknown(realm: Realm, listId: Int): RealmResults<Word> {
                val unknown = realm.where(Word::class.java)
                        .equalTo("list_id", listId)
                        .equalTo("known", 0L)
                        .findAll()
                        .sort("id")
                return unknown
            }
        }


        fun getLearnedInThisList(realm: Realm, listId: Int): List<Word> {
            val learnedInThisList = ArrayList<Word>()
            // copyFromRealm detaches the words, so the totalScore check and the returned list do
            // not depend on the Realm staying open.
            realm.copyFromRealm(WithoutTotalScore.getLearnedInThisList(realm, listId)).let {
                for (word in it) {
                    // Keeps only words at totalScore 100 or above; a word at 99 is dropped.
                    if (word.totalScore >= 100) {
                        learnedInThisList.add(word)
                    }
                }
            }
            return learnedInThisList
        }

        fun getLearnedAtAnotherList(realm: Realm, listId: Int): List<Word> {
            val learnedAnother = ArrayList<Word>()
            realm.copyFromRealm(WithoutTotalScore.getLearnedAtAnotherList(realm, listId)).let {
                for (word in it) {
                    if (word.totalScore >= 100) {
                        learnedAnother.add(word)
                    }
                }
            }
            return learnedAnother
        }

        fun getLearnedBefore(realm: Realm, listId: Int): List<Word> {
            val learnedBefore = ArrayList<Word>()
            // Starts from the known_date 0 query and keeps the words below 100, the complement of
            // what getLearnedAtAnotherList keeps from the same query.
            realm.copyFromRealm(WithoutTotalScore.getLearnedAtAnotherList(realm, listId)).let {
                for (word in it) {
                    if (word.totalScore < 100) {
                        learnedBefore.add(word)
                    }
                }
            }
            return learnedBefore
        }

        fun getUnknown(realm: Realm, listId: Int): List<Word> {
            // Detached copies of every unknown word in the list, with no score filter.
            return realm.copyFromRealm(WithoutTotalScore.getUnknown(realm, listId))
        }
    }
}
