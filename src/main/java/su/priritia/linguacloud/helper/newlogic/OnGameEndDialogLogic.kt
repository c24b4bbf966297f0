/*
 * Picks and shows the dialog that follows the end of a game on a word list. check loads a copy of
 * the list and branches on its game_type: type 3 (repeat) goes through score and portion checks,
 * and other types go through the study portion checks. Most checks subscribe to an Observable from
 * the transaction classes, and the callback either runs the next check or opens a GameScoreDialog,
 * EndOfPortionDialog or EndOfListDialog. wlCopy is set by check and read with !! by the dialog
 * helpers, so check must run first.
 */
package su.priritia.linguacloud.helper.newlogic

import android.content.Context

import rx.Observable

import su.priritia.linguacloud.Controller
import su.priritia.linguacloud.database.DBController
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.database.transaction.PortionTransaction
import su.priritia.linguacloud.database.transaction.WordListTransaction
import su.priritia.linguacloud.database.transaction.WordsTransaction
import su.priritia.linguacloud.dialog.EndOfListDialog
import su.priritia.linguacloud.dialog.EndOfPortionDialog
import su.priritia.linguacloud.dialog.GameScoreDialog
import su.priritia.linguacloud.game.BaseGameController
import su.priritia.linguacloud.network.LambdaObserver

/**
 * gameData values are summed into the score shown by GameScoreDialog; socialListener defaults to a
 * no-op and is passed only to EndOfListDialog.
 */
class OnGameEndDialogLogic @JvmOverloads constructor(
        var wordListId: Int,
        var gameType: Int,
        var gameData: Map<Int, Int>,
        var closeListener: () -> Unit,
        var socialListener: (Int) -> Unit = { }
) {

    // Stays null until check runs; the dialog helpers dereference it with !!.
    private var wlCopy: WordList? = null

    // Takes the game type from the game controller and leaves socialListener at its default.
    constructor(listId: Int, gc: BaseGameController, gameData: Map<Int, Int>
                , closeListener: () -> Unit) : this(listId, gc.gameType, gameData, closeListener)

    fun check(context: Context) {


        wlCopy = DBController.getInstance().getWordListCopy(wordListId)


        // If no copy is found for wordListId, no dialog opens and closeListener is never called.
        wlCopy?.run {
            // game type 3 is the repeat mode
            when (game_type) {
                // The branch uses the stored list's game_type, not the gameType field passed to
                // the constructor.
                3 -> checkForScores(context)
                else -> finishStudyGameType(context)
            }
        }
    }

    private fun checkForScores(context: Context) {
        test(1)
        // all returns true on an empty map, so empty gameData or a map such as {1=0, 2=0} shows
        // the score dialog with a total of 0.
        if (gameData.all { it.value == 0 }) {
            test(2)
            showGameScoreDialog(context)
        } else {
            test(3)
            checkForLastPortionOrNo(context)
        }
    }

    private fun checkForLastPortionOrNo(context: Context) {
        test(5)
        WordsTransaction.RealmRequests.getWordsRepeatedByLimitScore(wordListId)
                .subscribe(LambdaObserver({
                    // Equal first and second components of the emitted triple lead to the
                    // last-portion path; there the third component picks the study end-of-list
                    // dialog when it equals 120 and the repeat one otherwise.
                    if (it.first == it.second) {
                        test(6)
                        if (it.third == 120)
                            finishStudyLastPortion(context)
                        else finishRepeatGameTypeLastPortion(context)
                    } else {
                        test(7)
                        finishRepeatGameTypeNotLastPortion(context)
                    }
                }))
    }

    private fun finishStudyGameType(context: Context) {
        checkPortionStudy(context)
    }

    private fun checkPortionStudy(context: Context) {
        PortionTransaction.getPortionStudy(wordListId)
                .subscribe(LambdaObserver({ t ->
                    when {
                        // The two branches cover both cases, so exactly one path is taken per
                        // emission.
                        t.isEmpty() -> checkWordsCanLearn(context)
                        t.isNotEmpty() -> showGameScoreDialog(context)
                    }
                }))
    }

    private fun checkWordsCanLearn(context: Context) {
        WordsTransaction.getWordsCanToLearn(wordListId)
                .subscribe(LambdaObserver({ t ->
                    when {
                        t.isEmpty() -> showEndOfList(context)
                        t.isNotEmpty() -> showEndOfPortion(context)
                    }
                }))
    }

    private fun checkWordsCanRepeat(context: Context) {
        WordsTransaction.getWordsToRepeat(wordListId)
                .subscribe(LambdaObserver({ t ->
                    when {
                        t.isEmpty() -> showEndOfList(context)
                        t.isNotEmpty() -> showEndOfPortion(context)
                    }
                }))
    }

    private fun showEndOfPortion(context: Context) {
        wlCopy!!.game_type
        // The emitted pair is passed to EndOfPortionDialog as second then first.
        getPortionsCount(wlCopy!!)
                .subscribe(LambdaObserver({
                    EndOfPortionDialog.make(context, wlCopy!!.game_type, it.second, it.first, closeListener)
                }))
    }

    private fun showEndOfList(context: Context) {
        test(9)
        // The list's own game_type goes to the dialog together with its cover and name.
        EndOfListDialog.make(context,
                Triple(wlCopy!!.game_type, wlCopy!!.cover_image_url, wlCopy!!.name), closeListener, socialListener)
    }

    private fun showStudyEndOfList(context: Context) {
        test(9)
        // The close action clears the current portion, uploads the words it emits, reloads the
        // Controller's current word list by that list's own id, and only then calls closeListener.
        EndOfListDialog.make(context,
                Pair(wlCopy!!.cover_image_url, wlCopy!!.name),
                { -> PortionTransaction.clearCurrentPortionWithIds(wordListId)
                        .subscribe(LambdaObserver({
                            OnPlayAndLearnLogic.uploadWords(it)
                            WordListTransaction.getWordList(Controller.getInstance().wordList!!.id)
                                    .subscribe(LambdaObserver({
                                        Controller.getInstance().wordList = it
                                        closeListener()
                                    }))
                        }))
                },
                socialListener)
    }

    private fun showRepeatEndOfList(context: Context) {
        test(11)
        // Same close action as the study variant, but the dialog gets the gameType field instead
        // of the list's game_type.
        EndOfListDialog.make(context,
                Triple(gameType, wlCopy!!.cover_image_url, wlCopy!!.name),
                { -> PortionTransaction.clearCurrentPortionWithIds(wordListId)
                        .subscribe(LambdaObserver({
                            OnPlayAndLearnLogic.uploadWords(it)
                            WordListTransaction.getWordList(Controller.getInstance().wordList!!.id)
                                    .subscribe(LambdaObserver({
                                        Controller.getInstance().wordList = it
                                        closeListener()
                                    }))
                        }))
                },
                socialListener)
    }

    private fun showGameScoreDialog(context: Context) {
        test(4)
        GameScoreDialog.make(context, calcScores(gameData), gameType, closeListener)
    }


    private fun finishRepeatGameTypeNotLastPortion(context: Context) {
        // In repeat mode, a non-empty repeat portion shows the score dialog; an empty one falls
        // through to checking whether words remain to repeat.
        PortionTransaction.getPortionRepeat(wordListId)
                .subscribe(LambdaObserver({
                    when {
                        it.isEmpty() -> checkWordsCanRepeat(context)
                        it.isNotEmpty() -> showGameScoreDialog(context)
                    }
                }))
    }

    private fun finishStudyLastPortion(context: Context) {
        test(10)
        showStudyEndOfList(context)

    }

    private fun finishRepeatGameTypeLastPortion(context: Context) {
        test(8)
        showRepeatEndOfList(context)
    }

    companion object {
        // Trace hook for the decision steps; does nothing.
        private fun test(pos: Int) {
        }

        /**
         * Adds all values starting from 0; for {1=3, 2=5} the result is 8, and an empty map gives
         * 0.
         */
        private fun calcScores(m: Map<Int, Int>) = m.map { it.value }.fold(0, { a, b -> a + b })

        @JvmStatic
        fun getPortionsCount(wordlist: WordList): Observable<Pair<Int, Int>> {
            if (wordlist.game_type == 3) {
                return PortionTransaction.calcRepeatPortionCount(wordlist.id)
            } else {
                return PortionTransaction.calcStudyPortionCount(wordlist.id)
            }
        }
    }


}
