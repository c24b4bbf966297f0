/*
 * Handles the end of a game for the game screens that extend this class. In ordinary play it
 * uploads each finished portion's score and word progress through SyncApi, then runs
 * OnGameEndDialogLogic. That dialog's close callback navigates according to whether the portion
 * has ended and the list's study state. In championship play it sends the results, reads the local
 * copy of the list and shows a placement dialog whose dismissal presses back. Controller holds the
 * shared state: the current word list and the championship words and stats.
 */
package su.priritia.linguacloud.fragments.games

import android.content.Context
import android.os.Bundle

import com.facebook.CallbackManager

import org.greenrobot.eventbus.EventBus

import retrofit2.HttpException

import su.priritia.linguacloud.Controller
import su.priritia.linguacloud.database.DBController
import su.priritia.linguacloud.database.WordlistStudyState
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.database.transaction.PortionTransaction
import su.priritia.linguacloud.database.transaction.WordListTransaction
import su.priritia.linguacloud.event.ErrorDialogEvent
import su.priritia.linguacloud.dialog.ChampPlaceDialog
import su.priritia.linguacloud.fragments.BaseFragment
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.game.BaseGameController
import su.priritia.linguacloud.helper.ArgsBuilder
import su.priritia.linguacloud.helper.ChampUtils
import su.priritia.linguacloud.helper.ListUploader
import su.priritia.linguacloud.helper.RetrofitMultipart
import su.priritia.linguacloud.helper.SocialManager
import su.priritia.linguacloud.helper.Utils
import su.priritia.linguacloud.helper.WordSaver
import su.priritia.linguacloud.helper.icommand.ICommand
import su.priritia.linguacloud.helper.icommand.ICommand2
import su.priritia.linguacloud.helper.newlogic.OnGameEndDialogLogic
import su.priritia.linguacloud.model.SyncResponse
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.network.SyncApi

abstract class BaseGameFragment : BaseFragment(){
    protected var isStudent: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A nonzero group_id on the current word list marks the user as a student, which later
        // picks LIST_ITEMS instead of WORDLIST when the list is in REPEAT state.
        isStudent = Controller.getInstance().wordList.group_id != 0
    }

    /**
     * Builds the share callback for the end dialog; the int it receives is passed straight to
     * simpleSharing with a fresh CallbackManager, and activity!! requires the fragment to still be
     * attached when it fires.
     */
    private fun finishIfNotChampSocialListener(fragment: BaseFragment): (Int) -> Unit {
        return {
            SocialManager.simpleSharing(
                it, "", activity!!.fragmentManager, activity, CallbackManager.Factory.create(), fragment
            )
        }
    }

    /**
     * Builds the close callback: isPortionEnd!! throws if the transaction emits null, a false
     * result returns to NEW_PLAY_AND_LEARN, and true triggers a second lookup of the list's study
     * state.
     */
    private fun finishIfNotChampCloseListener(listId: Int, isStudent: Boolean): () -> Unit {
        return {
            PortionTransaction.isPortionEnd(listId).subscribe(LambdaObserver({ isPortionEnd ->
                if (isPortionEnd!!) {
                    debug("end == true")
                    WordListTransaction.getWordListState(listId).subscribe(
                        LambdaObserver({
                            // Null state goes to LISTS_AND_FOLDERS, STUDY returns to WORDLIST then
                            // opens CHOOSE_WORDS on top of it, and REPEAT returns to WORDLIST or,
                            // for students, LIST_ITEMS.
                            when (it) {
                                null -> {
                                    debug("state == null")
                                    backToFragment2(Fragments.LISTS_AND_FOLDERS)
                                }
                                WordlistStudyState.STUDY -> {
                                    debug("state == study")
                                    backToFragment2(Fragments.WORDLIST)
                                    switchFragment(Fragments.CHOOSE_WORDS,
                                        ArgsBuilder.create().ID(Controller.getInstance().wordList.id).bundle())
                                }
                                WordlistStudyState.REPEAT -> {
                                    debug("state = repeat")
                                    if (!isStudent) {
                                        val bundle = Bundle()
                                        bundle.putInt("wordlist_id", Controller.getInstance().wordList.id)
                                        backToFragment2(Fragments.WORDLIST)
                                    } else {
                                        val bundle = Bundle()
                                        bundle.putInt("wordlist_id", Controller.getInstance().wordList.id)
                                        backToFragment2(Fragments.LIST_ITEMS)
                                    }

                                }
                            }
                        }))

                } else {
                    debug("end false")
                    backToFragment(Fragments.NEW_PLAY_AND_LEARN)


                }
            })


            )

        }
    }
    //Listener to check is it last portion and do some action
    protected fun finishIfNotChamp(gameController: BaseGameController, data: Map<Int, Int>, fragment: BaseFragment, isStudent: Boolean) {
        // The list id is read once here, so the dialog logic and the close callback both work on
        // the same list even if Controller's list changes later.
        val id = Controller.getInstance().wordList.id
        val logic = OnGameEndDialogLogic(
            id,
            gameController.gameType,
            data,
            finishIfNotChampCloseListener(id, isStudent),
            finishIfNotChampSocialListener(fragment))
        // Needs an attached fragment, since context!! throws otherwise.
        logic.check(context!!)
    }

    //Sends game scores and word progress for each finished portion
    protected val gameScoreListenerNotChamp: ICommand<List<Int>>
        get() = object : ICommand<List<Int>> {
            override fun exec(portions: List<Int>) {
                // One timestamp is shared by every score and word request in this batch.
                val curr = Utils.getTimeStampString()
                // For portions [3, 5] this sends two score requests plus one saveWords request per
                // list that WordSaver returns for each portion; responses are ignored.
                for (i in portions.indices) {
                    SyncApi.Request
                        .saveGameScore(Utils.makeRequestBody(RetrofitMultipart.getGameScoreMP2(portions[i], curr)))
                        .subscribe(object: SyncApi.OfflineSubscriber<SyncResponse>(){
                            override fun onNext(syncResponse: SyncResponse) {
                            }
                        })

                    //Save words 50/50
                    val wordListForUpload = WordSaver.saveWords50ByGameScore(portions[i])
                    for (j in wordListForUpload.indices) {
                        SyncApi.Request
                            .saveWords(ListUploader.toUpload(wordListForUpload[j]), curr)
                            .subscribe(object: SyncApi.OfflineSubscriber<SyncResponse>(){
                                override fun onNext(syncResponse: SyncResponse) {
                                }
                            })
                    }
                }
            }
        }

    protected fun getGameScoreChampListener(champId: Int, listId: Int): ICommand2<Map<Int, Int>, Int?> {

        // time_sec!! throws if the caller passes null; on success the result dialog uses the group
        // of the local list copy found by listId.
        return ICommand2 { map, time_sec ->
            Utils.calcAndSentChampGame(map, time_sec!!, champId)
                .subscribe(object : Api.DataSubscriber<SyncResponse>() {
                    override fun onNext(value: SyncResponse) {
                        val wordList: WordList = DBController.getInstance().getWordListByCopyOf(listId)
                        checkChampRes(wordList.group_id, listId, champId, context)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // HTTP failures carry their status code into the sticky error event; other
                        // errors carry only the message.
                        if (e is HttpException) {
                            EventBus.getDefault().postSticky(ErrorDialogEvent(e.message(), e.code()))
                        } else {
                            EventBus.getDefault().postSticky(ErrorDialogEvent(e.message))
                        }
                    }
                })
        }
    }

    protected fun coupleChampEnd(champId: Int, listId: Int) {
        // Sends the stats accumulated on Controller; both the success and error paths clear the
        // championship data so it is not reused by a later game.
        Utils.calcAndSentChampGame(Controller.getInstance().getChampStats(), champId)
            .subscribe(object : Api.DataSubscriber<SyncResponse>() {
                override fun onError(e: Throwable) {
                    if (e is HttpException) {
                        EventBus.getDefault().postSticky(ErrorDialogEvent(e.message(), e.code()))
                    } else {
                        EventBus.getDefault().postSticky(ErrorDialogEvent(e.message))
                    }
                    clearChampData()
                    // Backing out only while attached avoids dereferencing a null activity after
                    // the fragment is detached.
                    if (activity != null) {
                        activity!!.onBackPressed()
                    }
                }

                override fun onNext(o: SyncResponse) {
                    // Clearing happens before the list lookup, so a lookup failure still leaves no
                    // stale championship data.
                    clearChampData()
                    val wordList = DBController.getInstance().getWordListByCopyOf(listId)
                    checkChampRes(wordList.group_id, listId, champId, context)
                }
            })
    }

    protected fun clearChampData() {
        Controller.getInstance().setChampWords(null)
        Controller.getInstance().setChampStats(null)
    }


    /**
     * The dialog callback ignores its Boolean, forces place!! to be non-null, and shows the place
     * dialog whose dismissal presses back on the current activity.
     */
    protected fun checkChampRes(groupID: Int, wordListID: Int, champID: Int, context: Context?) {
        ChampUtils.makeChampResDialog(groupID, wordListID, champID, ICommand2<Boolean, Int?> { b, place ->
            ChampPlaceDialog.make(
                context,
                place!!,
                ICommand { activity!!.onBackPressed() }
            )
        })
    }

    /**
     * Discards its message, so the debug calls above produce no output.
     */
    internal fun debug(str: String) {

    }
}
