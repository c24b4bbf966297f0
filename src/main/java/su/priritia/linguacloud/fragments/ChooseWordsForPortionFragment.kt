/*
 * Lets the user pick words from one word list for a new study portion and then opens a game for
 * that portion. onCreate reads the list id, and onViewCreated wires the toolbar, the progress
 * button model, the adapter and the first batch of words, in that order. The shared
 * ChooseWordsProgressModel holds the loaded words, the checked ones and the known ones; the
 * adapter's callbacks and the progress button both act on it. The FINISH state stores the known
 * words, saves the checked ids as the portion, and switches to a game fragment chosen by the
 * list's game_type. If nothing is checked, the list is moved to type 3 and an end-of-list dialog
 * is shown instead.
 */
package su.priritia.linguacloud.fragments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import com.facebook.CallbackManager

import su.priritia.linguacloud.Controller
import su.priritia.linguacloud.R
import su.priritia.linguacloud.adapter.ChooseWordsAdapter
import su.priritia.linguacloud.database.DBController
import su.priritia.linguacloud.database.model.WordList
import su.priritia.linguacloud.database.transaction.DictionaryTransaction
import su.priritia.linguacloud.database.transaction.PortionTransaction
import su.priritia.linguacloud.database.transaction.WordListTransaction
import su.priritia.linguacloud.database.transaction.WordsTransaction
import su.priritia.linguacloud.dialog.EndOfListDialog
import su.priritia.linguacloud.event.SwitchFragmentEvent
import su.priritia.linguacloud.helper.ArgsBuilder
import su.priritia.linguacloud.helper.SocialManager
import su.priritia.linguacloud.helper.TtsPlayer
import su.priritia.linguacloud.helper.icommand.ICommand
import su.priritia.linguacloud.model.ChooseWordsProgressModel
import su.priritia.linguacloud.model.SimpleText
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.view.ChooseWordsBlueBottomWithProgress
import su.priritia.linguacloud.view.ToolbarView
import su.priritia.linguacloud.view.words.WordsPortionDescView

class ChooseWordsForPortionFragment : NewBaseFragment() {
    /**
     * Read from the arguments' id. When it is null, getData does nothing, but the other methods
     * use !! and assume it is set.
     */
    private var listId: Int? = null
    /**
     * Shared state for the whole screen: the loaded words, which are checked, and the iKnow words.
     */
    private var nextModel = ChooseWordsProgressModel()
    private var adapter: ChooseWordsAdapter? = null
    private val ttsPlayer = TtsPlayer(Controller.getInstance().tts)

    override fun getFragmentType(): Fragments
        = Fragments.CHOOSE_WORDS

    override fun getLayoutRes(): Int {
        return R.layout.fragment_choose_words_for_portion
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id is read here so it is available when onViewCreated reaches getData.
        val argsBuilder = ArgsBuilder.create(arguments)
        listId = argsBuilder.id
    }

    override fun onViewCreated(v: View) {
        setToolbar()
        // This must run before initList, because initList's getData fills nextModel and calls
        // getNextWords on it.
        initNextModel()
        initList()
        setContent()
    }

    private fun setContent() {
        (view!!.findViewById(R.id.wordsPortionDesc) as WordsPortionDescView).setData(SimpleText(getString(R.string.choose_words_new_port)))
    }

    private fun initNextModel() {

        // WORDS_TO_TAKE is 10, so this sets the model's maxValue to 10.
        nextModel.maxValue = WORDS_TO_TAKE
        // The model's locked flag is passed straight to the adapter, so it decides when the
        // adapter is locked or unlocked.
        nextModel.maxValueListener = { locked ->
            adapter?.lock(locked)
        }

        // Any state other than NEXT or FINISH is ignored.
        nextModel.clickListener = { state ->
            when (state) {
                ChooseWordsProgressModel.State.NEXT -> getNextWords()
                ChooseWordsProgressModel.State.FINISH -> wordsChosen()
                else -> {
                }
            }
        }
        (view!!.findViewById(R.id.continueWithProgress) as ChooseWordsBlueBottomWithProgress).setData(nextModel)
    }

    private fun setPortionWith() {
        // The callback gets the changed ids, uploads them with the list, and then reloads the list
        // to pick the next fragment.
        PortionTransaction.setPortionAndGetChangedIds2(listId!!, nextModel.getCheckedIds()) { changedIds ->
            uploadWordListAndWords(changedIds, listId!!)
            getWordList(listId!!)
        }
    }


    /**
     * Does the same as the no-argument overload, but with ids from the caller, such as the repeat
     * portion built in showEndOfListDialog.
     */
    private fun setPortionWith(ids: Set<Int>) {
        PortionTransaction.setPortionAndGetChangedIds2(listId!!, ids) { changedIds ->
            uploadWordListAndWords(changedIds, listId!!)
            getWordList(listId!!)
        }
    }

    private fun getWordList(listId: Int) {
        WordListTransaction.getWordList(listId)
            .subscribe(LambdaObserver<WordList>({
                // A null list leaves the screen where it is. Otherwise the list is cached in
                // Controller before switching.
                if (it != null) {
                    Controller.getInstance().wordList = it


                    // game_type 3 opens NEW_PLAY_AND_LEARN. Any other value opens NEW_GAME_CARDS
                    // with a true flag argument.
                    if (it.game_type == 3) {
                        switchFragment(Fragments.NEW_PLAY_AND_LEARN, SwitchFragmentEvent.Direction.REPLACE)
                    } else {
                        switchFragment(Fragments.NEW_GAME_CARDS, SwitchFragmentEvent.Direction.REPLACE, ArgsBuilder.create().bool(true).bundle())
                    }
                }
            }))
    }

    private fun setWordsIKnow() {
        val ids = nextModel.data.iKnow.map { it.word_id }.toList()
        WordsTransaction.setWordsIKnow(ids)
            .subscribe(LambdaObserver<List<Int>>({
                setPortionWith()
            }))

        val userId = Controller.getInstance().user.userId
        DictionaryTransaction.myDictionarySetIKnowIds(ids, userId)
            .subscribe(LambdaObserver<Unit> {

            })
    }

    /**
     * Works like the private overload but runs done instead of saving a portion. The
     * empty-selection path in wordsChosen uses it.
     */
    fun setWordsIKnow(done: () -> Unit) {
        val ids = nextModel.data.iKnow.map { it.word_id }.toList()
        WordsTransaction.setWordsIKnow(ids)
            .subscribe(LambdaObserver<List<Int>>({
                done()
            }))

        val userId = Controller.getInstance().user.userId
        DictionaryTransaction.myDictionarySetIKnowIds(ids, userId)
            .subscribe(LambdaObserver<Unit> {

            })
    }

    private fun wordsChosen() {
        // This branch is also reached when no batch was ever filled, because getNextWords calls
        // here when it has no words left.
        if (nextModel.getCheckedIds().isEmpty()) {


            // если у списка не game_type 3, переводим его в этот тип
            WordListTransaction.getWordList(listId!!)
                .subscribe(LambdaObserver<WordList>({
                    if (it.game_type != 3) {
                        WordListTransaction.changeWordListGameType(listId!!, 3)
                            .subscribe(LambdaObserver<Boolean>({
                                setWordsIKnow {
                                    showEndOfListDialog(listId!!)
                                }
                            }))
                    } else {
                        // The list is already type 3, so there is nothing to convert, and the user
                        // only gets a message.
                        toast("нет доступных слов для повторения")
                    }
                }))


        } else {
            setWordsIKnow()
        }


    }

    fun showEndOfListDialog(listId: Int) {
        val iCommand = object : ICommand<Void> {
            // This command is passed to EndOfListDialog, which decides when exec runs.
            override fun exec(v: Void?) {
                val wordList = DBController.getInstance().getWordList(listId)
                // Reads the list for the listId argument from the database. For type 3, the
                // first 10 repeatable words become the new portion; otherwise the study words are
                // reloaded.
                if (wordList?.game_type == 3) {
                    // For example, with 25 repeatable words, only the ids of the first 10 form the
                    // new portion.
                    val listIds = DBController.getInstance().getWordsToMakePortionToRepeat(listId).take(10).map { it.id }.toSet()
                    setPortionWith(listIds)
                } else {
                    getData()
                }
            }


        }
        EndOfListDialog.make(
            context,
            DBController.getInstance().getWordList(listId), iCommand
        ) { remoteListId ->
            SocialManager.simpleSharing(remoteListId, "", activity?.fragmentManager, activity, CallbackManager.Factory.create(), this)
        }.show()
    }

    private fun getNextWords() {
        val nextWords = nextModel.getNextWords()
        // An empty batch means every loaded word has been shown, so choosing ends.
        if (nextWords.isEmpty()) {
            wordsChosen()
        } else {
            (view!!.findViewById(R.id.recyclerView) as RecyclerView).smoothScrollToPosition(0)
            adapter?.addWordsItem(nextWords)
        }
    }

    private fun initList() {
        // The adapter is created only once, but it is attached again each time a view is created.
        if (adapter == null) {
            adapter = ChooseWordsAdapter()
            adapter?.setCheckedListener { wordWithTranslates ->
                wordWithTranslates.reverse()
                wordWithTranslates.update()
                nextModel.updateCheckedCount()
            }
            adapter?.setPlayListener { wordWithTranslates ->
                ttsPlayer.en.playWithListener(
                    wordWithTranslates.item
                ) { _ -> wordWithTranslates.update() }
            }
        }
        (view!!.findViewById(R.id.recyclerView) as RecyclerView).adapter = adapter
        getData()
    }

    private fun getData() {
        if (listId == null) return
        // Words are appended to the model. This method also runs from the end-of-list dialog to
        // reload the list.
        nextModel.addAllWords(DBController.getInstance(2).getWordsToMakePortionEnabledToStudy(listId!!))
        getNextWords()
    }


    private fun setToolbar() {
        (view!!.findViewById(R.id.toolbar) as ToolbarView).setBackListener(object : ToolbarView.ToolbarListener {
            override fun onClick() {
                // The toolbar's back button only calls back(). No portion is saved.
                back()
            }
        })
    }

    companion object {
        /**
         * The batch size, also used as the progress model's maxValue.
         */
        const val WORDS_TO_TAKE = 10
    }
}
