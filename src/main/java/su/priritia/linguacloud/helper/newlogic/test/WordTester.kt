/*
 * Loads a word list by id, then its words, and logs each word whose combined score lies strictly
 * between 0 and 100. The word query is made only after the list arrives, because it uses the
 * loaded list's id. Output for one list is framed by START and END lines carrying the list name.
 */
package su.priritia.linguacloud.helper.newlogic.test

import su.priritia.linguacloud.database.model.Word
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.database.transaction.WordListTransaction
import su.priritia.linguacloud.database.transaction.WordsTransaction
import su.priritia.linguacloud.helper.Logg
import su.priritia.linguacloud.helper.utils.tag
import su.priritia.linguacloud.network.SimpleObserver

class WordTester(
        var wordListId: Int
) {


    fun test() {
        WordListTransaction.getWordList(wordListId)
                .subscribe(SimpleObserver { list -> testWords(list) })
    }

    private fun testWords(wordlist: WordList) {
        WordsTransaction.getWords(wordlist.id)
                .subscribe(SimpleObserver { words ->
                    logWl(wordlist, true)
                    words.forEach { testWord(it) }
                    logWl(wordlist, false)
                })
    }

    private fun testWord(w: Word) {
        // Needs known == 0 or a positive known_date, and score + mydict_score strictly between 0
        // and 100: 40 + 30 = 70 is logged, while 60 + 40 = 100 is not.
        if ((w.known == 0 || w.known_date > 0) &&
                (w.score + w.mydict_score > 0 && w.score + w.mydict_score < 100)) {
            log(w.word + " | s: " + w.score +
                    "  |mds:  " + w.mydict_score +
                    " |k: " + w.known + " |kd: + " + w.known_date)
        }
    }


    private fun log(w: String) {
        Logg.d(tag(), " S+MDS> >>> " + w)
    }

    private fun logWl(wl: WordList, start: Boolean) {
        // The list name goes in as the log tag and the row of equals signs as the message.
        Logg.i(if (start) "START " + wl.name
        else "END " + wl.name, "==============")
    }
}
