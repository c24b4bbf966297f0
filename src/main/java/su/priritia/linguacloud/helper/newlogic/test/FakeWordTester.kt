/*
 * Writes debug log lines about one word and a list id, prefixing each line with a per-instance
 * sequence number taken from the shared companion counter at construction. test and endOfRandom
 * log the word, the list ids and the candidate sizes. testAllWordsIOnList instead loads the list
 * and its words through the transaction observables and logs them when they arrive. All output
 * goes through log, which adds a ">>>" prefix.
 */
package su.priritia.linguacloud.helper.newlogic.test

import su.priritia.linguacloud.database.model.Word
import su.priritia.linguacloud.database.transaction.WordListTransaction
import su.priritia.linguacloud.database.transaction.WordsTransaction
import su.priritia.linguacloud.helper.Logg
import su.priritia.linguacloud.helper.utils.asJson
import su.priritia.linguacloud.helper.utils.tag
import su.priritia.linguacloud.model.couple.CoupleTranslate
import su.priritia.linguacloud.network.SimpleObserver

class FakeWordTester(private val word: Word, private val listId: Int) {

    private var testId: Int

    companion object {
        /**
         * Shared by every instance and only ever incremented, so it is the count of testers
         * created so far.
         */
        var id: Int = 0
    }

    init {
        // Incrementing before copying makes the first tester's id 1 and gives each later one the
        // next number.
        id++
        testId = id
    }

    //for test
    fun testAllWordsIOnList() {

        WordListTransaction.getWordList(listId)
                .subscribe(SimpleObserver { list -> list.print() })

        // The two loads are subscribed separately, so the order of their output depends on when
        // each observable emits.
        WordsTransaction.getWords(listId)
                .subscribe(SimpleObserver { words ->
                    log("print words")
                    words.forEach { w -> log(w.word + "|" + w.known) }
                })
    }

    fun test(alreadyAddedWords: List<CoupleTranslate>,
             where: String,
             chooseFrom: List<Word>) {
        // The word's own list_id is logged beside listId so a word from a different list stands
        // out.
        log("tid:" + testId + " > word:" + word.word + ",wlid:" + word.list_id +
                " ,lid:" + listId +
                " | where:" + where + " |already:" + coupleListLog(alreadyAddedWords) +
                " | from:" + wordListLog(chooseFrom))
    }

    fun endOfRandom() {
        log("tid:" + testId + " > word:" + word.word +
                ",lid:" + listId + "  ==END OF==")
    }

    private fun log(s: String) {
        Logg.d(tag(), ">>>" + s)
    }

    private fun wordListLog(l: List<Word>): String {
        // Only the count of candidates is logged, not their contents.
        return "size:" + l.size
    }

    private fun coupleListLog(l: List<CoupleTranslate>): String {
        // Each couple becomes "text|enText" and the list is serialized as JSON, e.g. two couples
        // give size:2, ["a|b","c|d"].
        return "size:" + l.size + ", " +
                l.map({ v -> v.text + "|" + v.enText })
                        .asJson()
    }
}
