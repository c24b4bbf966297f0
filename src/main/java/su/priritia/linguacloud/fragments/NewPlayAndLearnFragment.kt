/*
 * Shows the game menu for the word list held by Controller, with each game's score, the progress
 * through the current portion, and the entry points to each game. onViewCreated builds the
 * game-to-view map and loads lives before setContent, because the score callbacks read both.
 * Scores and portion figures come from observables, and each one updates its view in its own
 * callback. A game click first checks how many words the last portion holds, then runs the
 * premium-list and lives gate, and only then switches fragment.
 */
package su.priritia.linguacloud.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.fragment_new_play_and_learn.*

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

import su.priritia.linguacloud.Consts.GameType
import su.priritia.linguacloud.Controller
import su.priritia.linguacloud.R
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.database.transaction.GameScoreTransaction
import su.priritia.linguacloud.database.transaction.PortionTransaction
import su.priritia.linguacloud.dialog.hints.GameHintDialog
import su.priritia.linguacloud.helper.Preferences
import su.priritia.linguacloud.helper.PremiumListsChecker
import su.priritia.linguacloud.helper.PremiumManager
import su.priritia.linguacloud.helper.newlogic.OnGameEndDialogLogic
import su.priritia.linguacloud.model.Lives
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.network.SimpleObserver
import su.priritia.linguacloud.view.game.GameTypeView

class NewPlayAndLearnFragment : NewBaseFragment() {

    /**
     * Read once when the fragment is constructed; every query here uses its id.
     */
    private val wordList: WordList = Controller.getInstance().wordList

    /**
     * Must be filled by initGameTypeMap before setGamesPoints walks its entries, or the lateinit
     * access throws.
     */
    private lateinit var gameTypeViewMap: Map<Pair<Boolean, GameType>, GameTypeView>
    /**
     * setPremiumGamePoints reads currentLives and playWithLive changes it, so it must be loaded
     * first.
     */
    private lateinit var lives: Lives

    private var student: Boolean = false

    companion object {
        private const val IS_STUDENT     = "IS_STUDENT"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to false when there are no arguments or the key is absent.
        student = arguments?.getBoolean(IS_STUDENT) ?: false

    }
    
    override fun onViewCreated(v: View) {
        initGameTypeMap()
        initLives()
        initToolbar()
        setListeners()
        setContent()

        tryShowHintDialog()
    }

    private fun initLives() {
        lives = Lives.getMyLives(context)
    }

    private fun tryShowHintDialog() {
        // The flag is saved before the dialog opens, so the hint appears only on the first visit.
        if (!Preferences.getHintDialog(GameHintDialog::class.java.simpleName, context)) {
            Preferences.saveHintDialog(GameHintDialog::class.java.simpleName, context)
            GameHintDialog(context!!).make(null)
        }
    }

    // the first of the key marks a free game
    private fun initGameTypeMap() {
        gameTypeViewMap = hashMapOf(
                Pair(true,  GameType.CHOOSE)   to vGameSelect,
                Pair(false, GameType.PAIR)     to vGameCouple,
                Pair(false, GameType.COLLECT)  to vGameCollect,
                Pair(false, GameType.COMPLETE) to vGameComplete,
                Pair(false, GameType.SAY)      to vGameSay,
                Pair(false, GameType.HEAR)     to vGameHear
        )
    }

    private fun setContent() {
        setGamesPoints()
        getProgressPortion()
    }

    private fun getProgressPortion() {

        // The pair's first value is passed as the total and its second as the current portion.
        OnGameEndDialogLogic.getPortionsCount(wordList)
                .subscribe(LambdaObserver({ result -> setProgressPortion(result.first, result.second) }))
        // The pair is handed to setData in swapped order, second then first, with 0 as the third
        // value.
        PortionTransaction.calcPointsInCurrentPortion(wordList.id)
                .subscribe(SimpleObserver({ result -> portionProgress.setData(result.second, result.first, 0)}))
    }

    private fun setProgressPortion(all: Int, current: Int) {
        tvPortionNumber.text = getString(R.string.portion_n_from_n,
                getCurPortion(current, all), all )
    }

    private fun setGamesPoints() {

        // Each entry gets its own subscription. Free entries show only the score, while the others
        // also show the current lives count.
        for ((key, value) in gameTypeViewMap.entries) {
            if (key.first) {
                GameScoreTransaction.getGamePointsByGameType(wordList.id, key.second.type)
                        .subscribe(LambdaObserver({ score -> setFreeGamePoints(value, score)}))
            } else {
                GameScoreTransaction.getGamePointsByGameType(wordList.id, key.second.type)
                        .subscribe(LambdaObserver({ score -> setPremiumGamePoints(
                                value, lives.currentLives, score)}))
            }
        }
    }

    private fun learnClose() {
        // An empty portion shows the not-enough-words dialog instead of opening the close-learning
        // game.
        PortionTransaction.getPortion(wordList.id)
                .subscribe(LambdaObserver({ list ->
                    if (list.isEmpty()) {
                        notEnoughWordsDialog()
                    } else {
                        switchFragment(Fragments.GAME_CLOSE)
                    }
                }))
    }


    /**
     * freeGamesCount receives lives.currentLives from setGamesPoints.
     */
    private fun setPremiumGamePoints(gameTypeView: GameTypeView, freeGamesCount: Int, score: Int) {
        gameTypeView.setCount(score)
        gameTypeView.setFreeGamesCount(freeGamesCount)
        gameTypeView.setProgress(score)
        if (PremiumManager.isPremium()) gameTypeView.setPremium()
    }

    private fun setFreeGamePoints(gameTypeView: GameTypeView, score: Int) {
        gameTypeView.setCount(score)
        gameTypeView.setProgress(score)
    }

    override fun getLayoutRes() = R.layout.fragment_new_play_and_learn

    private fun setGamesListeners() {
        vLearnCards.setOnClickListener { switchFragment(Fragments.NEW_GAME_CARDS) }
        // Pairing needs at least two words and the other games need one. The cards view skips the
        // word check.
        vGameCouple.setOnClickListener { checkWordsAvailable({ it >= 2 }, { tryCheckPremiumToPlay(Fragments.GAME_COUPLE) }) }
        vGameSelect.setOnClickListener { checkWordsAvailable({ it != 0 }, { gameSelect() } ) }
        vGameCollect.setOnClickListener { checkWordsAvailable({ it != 0 }, { tryCheckPremiumToPlay(Fragments.GAME_COLLECT) }) }
        vGameComplete.setOnClickListener { checkWordsAvailable({ it != 0 }, { tryCheckPremiumToPlay(Fragments.GAME_COMPLETE) }) }
        vGameSay.setOnClickListener { checkWordsAvailable({ it!= 0 }, { tryCheckPremiumToPlay(Fragments.GAME_SAY) }) }
        vGameHear.setOnClickListener { checkWordsAvailable({ it != 0 }, { tryCheckPremiumToPlay(Fragments.GAME_HEAR) }) }
    }

    private fun tryCheckPremiumToPlay(fragments: Fragments) {
        // If the fragment has no context, the click does nothing.
        context?.let {
            PremiumListsChecker().checkPremiumById(it, wordList.loaded_from_library)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LambdaObserver({
                        // This reduces to first true and second false. For example, (true,false)
                        // spends a life, while (true,true) or (false,any) opens the game directly.
                        if (it.first && (!it.first || !it.second))
                            playWithLive(fragments)
                        else
                            switchFragment(fragments)
                    }, { throwable ->
                        throwable.printStackTrace()
                        // A failed premium check falls back to the lives gate rather than opening
                        // the game.
                        playWithLive(fragments)
                    }))
        }
    }

    private fun checkWordsAvailable(predicate: (Int) -> Boolean, onTrue: () -> Unit) {
        // The predicate receives the size of the last words in the portion, and a false result
        // shows the dialog.
        getWordsCountAtPortion(predicate)
                .subscribe(LambdaObserver({ if (it) onTrue() else notEnoughWordsDialog() }))
    }

    private fun getWordsCountAtPortion(predicate: (Int) -> Boolean): Observable<Boolean> {
        return PortionTransaction
                .getLastWordsInPortion(wordList.id)
                .map { list -> predicate(list.size) }
    }

    private fun playWithLive(frg: Fragments) {
        // Premium users skip lives entirely. Others spend one try, which is saved before
        // switching, or are sent to PREMIUM when canPlay is false.
        if (!PremiumManager.isPremium()) {
            if (lives.canPlay()) {
                lives.addTry()
                Lives.save(lives, context)
                switchFragment(frg)
            } else {
                switchFragment(Fragments.PREMIUM)
            }
        } else {
            switchFragment(frg)
        }
    }

    private fun gameSelect() {
        switchFragment(Fragments.GAME_SELECT)
    }

    /**
     * The OK button has no action of its own.
     */
    private fun notEnoughWordsDialog() =
            customSimpleDialog(getString(R.string.not_enough_words),
                    getString(R.string.ok), DialogInterface.OnClickListener { _, _ -> }, null, null,
                    null, null)


    private fun setListeners() {
        setGamesListeners()
        llPortion.setOnClickListener{ onPortionProgress() }
    }

    private fun onPortionProgress() {
        learnClose()
    }


    private fun initToolbar() {

        toolbar.setBackListener { back() }
        // A game_type of 3 selects the repeat title, and any other value gets the default title.
        if (wordList.game_type == 3){
            toolbar.setTitle(R.string.game_mode_repeat)
        } else {
            toolbar.setTitle(R.string.play_and_learn)
        }
    }

    override fun getFragmentType() = Fragments.NEW_PLAY_AND_LEARN

    /**
     * Adds one to current and clamps the result to max. For example, (0,5) gives 1 and (5,5) gives
     * 5.
     */
    private fun getCurPortion(current : Int, max: Int) =  if ((current + 1) > max) max else current + 1
}
