/*
 * Decides which play screen a word list opens and sends changed words to the server. openGames
 * reads the list and picks the repeat-portion path or the normal-portion path. Each path either
 * stores a fresh list in Controller and opens NEW_PLAY_AND_LEARN, or opens CHOOSE_WORDS with the
 * list id. Every read is an asynchronous subscription nested in the previous one's callback, so
 * the screen switches only after the reads it depends on have delivered. The companion functions
 * upload the list and its words, sharing one timestamp.
 */
package su.priritia.linguacloud.helper.newlogic

import android.os.Bundle
import su.priritia.linguacloud.Controller
import su.priritia.linguacloud.database.model.Word
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.database.transaction.PortionTransaction
import su.priritia.linguacloud.database.transaction.WordListTransaction
import su.priritia.linguacloud.database.transaction.WordsTransaction
import su.priritia.linguacloud.event.SwitchFragmentEvent
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.helper.ArgsBuilder
import su.priritia.linguacloud.helper.ListUploader
import su.priritia.linguacloud.helper.Utils
import su.priritia.linguacloud.model.SyncResponse
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.network.SyncApi

/**
 * Every screen change goes through toFragment, which gets the target fragment, a direction and a
 * bundle.
 */
class OnPlayAndLearnLogic(var wordListId: Int, var toFragment: (Fragments, SwitchFragmentEvent.Direction, Bundle) -> Unit) {

    fun openGames() {
        WordListTransaction.getWordList(wordListId).subscribe(LambdaObserver({ wl: WordList ->
            if (wl.game_type != 3) {
                this.getPortion()
            } else {
                this.checkRepeatPortion()
            }
        }))
    }

    private fun checkRepeatPortion() {
        test(1)
        PortionTransaction.getPortionRepeat(wordListId).subscribe(LambdaObserver({ words : List<Word> ->
            debugWords("words to repeat 1 ", words)
            // An empty repeat portion means none has been built yet for this list.
            if(words.isEmpty()) {
                test(3)
                // no repeat portion yet: build one from the first 10 words to repeat
                WordsTransaction.getWordsToRepeat(wordListId).subscribe(LambdaObserver({ allWords : List<Word> ->
                    debugWords("words to repeat empty", allWords)
                    // For 25 words to repeat, this keeps the ids of the first 10. With 4 words it
                    // keeps all 4.
                    val set: Set<Int> = makeIdSetOfWords(allWords, 10)
                    setRepeatPortion(set)

                }))
            } else {
                test(4)
                // The list is read again so Controller holds current data before the switch.
                WordListTransaction.getWordList(wordListId).subscribe(LambdaObserver({ wordList : WordList ->
                    test(wordList.repeat_score_limit, "limitScore")
                    Controller.getInstance().setWordList(wordList)
                    switchFragment(Fragments.NEW_PLAY_AND_LEARN)
                }))
            }
        }))
    }

    /**
     * The result can hold fewer than toTake ids: the list may be short, and repeated ids collapse
     * in the set. An empty list or a toTake of 0 gives an empty set.
     */
    internal fun makeIdSetOfWords(l: List<Word>, toTake: Int) : Set<Int> {
        return l.take(toTake).map { it.id }.toSet()
    }

    internal fun setRepeatPortion(ids : Set<Int>) {
        test(ids, "new port ids")
        // The callback gets the ids changed by the new portion. Their upload is started but not
        // awaited before the list is reloaded and the screen switched.
        PortionTransaction.setPortionAndGetChangedIds2(wordListId, ids) { x ->
            uploadWordListAndWords(x, wordListId)
            WordListTransaction.getWordList(wordListId).subscribe(LambdaObserver({ wordList : WordList ->
                Controller.getInstance().setWordList(wordList)
                switchFragment(Fragments.NEW_PLAY_AND_LEARN)
                test(5)
            }))
        }
    }

    private fun getPortion() {
        test(2)
        PortionTransaction.getPortion(wordListId).subscribe(LambdaObserver({ words: List<Word> ->
            debugWords("normal port", words)
            // An empty portion has no unknown word, so it also goes to CHOOSE_WORDS.
            if (words.any { it.known == 0 }) { // value '0' means that word is unknown
                WordListTransaction.getWordList(wordListId).subscribe(LambdaObserver({ wordList: WordList ->
                    Controller.getInstance().setWordList(wordList)
                    switchFragment(Fragments.NEW_PLAY_AND_LEARN)
                }))
            } else {
                // CHOOSE_WORDS gets the list id in its bundle, so it can build a new portion for
                // this list.
                switchFragment(Fragments.CHOOSE_WORDS, ArgsBuilder.create().ID(wordListId).bundle())
            }
        }))
    }

    private fun switchFragment(f: Fragments, b: Bundle?) {
        // A null bundle becomes an empty one. The direction here is always FORWARD.
        val _b = b ?: Bundle()
        toFragment(f, SwitchFragmentEvent.Direction.FORWARD, _b)
    }

    private fun switchFragment(f: Fragments, d: SwitchFragmentEvent.Direction?) {
        // A null direction falls back to FORWARD.
        val _d = d ?: SwitchFragmentEvent.Direction.FORWARD
        toFragment(f, _d, Bundle())
    }

    internal fun switchFragment(f: Fragments) {
        toFragment(f, SwitchFragmentEvent.Direction.FORWARD, Bundle())
    }


    companion object {
        @JvmStatic
        fun uploadWordListAndWords(ids : Set<Int>, listId: Int) {
            val ts = Utils.getTimeStampString()
            WordListTransaction.getWordListToUpload(listId, ts).subscribe(LambdaObserver({ x ->
                SyncApi.Request.saveWordList(x).subscribe(object : SyncApi.OfflineSubscriber<SyncResponse>(){
                    // Successful responses are ignored. Neither request affects this object's
                    // state.
                    override fun onNext(t: SyncResponse) {}
                })
            }))

            // The set's ids are copied into a list in iteration order. The doubled size only sets
            // the initial capacity.
            val list = ArrayList<Int>(ids.size * 2)
            list.addAll(ids)

            WordsTransaction.getWords50ByWordsIDs(list).subscribe(LambdaObserver({ rest ->
                for (i in 0..(rest.size - 1)) {
                    SyncApi.Request.saveWords(ListUploader.toUpload(rest[i]), ts).subscribe(object : SyncApi.OfflineSubscriber<SyncResponse>(){
                        override fun onNext(t: SyncResponse) {}
                    })
                }
            }))

        }

        @JvmStatic
        fun uploadWords(ids : List<Int>) {
            val ts = Utils.getTimeStampString()
            val list = ArrayList<Int>(ids.size * 2)
            list.addAll(ids)
            WordsTransaction.getWords50ByWordsIDs(list).subscribe(LambdaObserver({ rest ->
                for (i in 0..(rest.size - 1)) {
                    SyncApi.Request.saveWords(ListUploader.toUpload(rest[i]), ts).subscribe(object : SyncApi.OfflineSubscriber<SyncResponse>(){
                        override fun onNext(t: SyncResponse) {}
                    })
                }
            }))
        }

        private fun debugPrint(word: Word): String {
            // Builds one line with the word, portion_id, score, known and known_date.
            return ">>> w: ${word.word} | pid:${word.portion_id} | s: ${word.score} | k: ${word.known} | kd: ${word.known_date}"
        }


        private fun printWord(w : Word) {
        }

        internal fun test(where: Int) {
        }

        internal fun test(a: Any, where: String) {
        }

        fun debugWords(where: String, l : List<Word>) {
        }
    }

}
