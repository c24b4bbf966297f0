/*
 * Runs a flash-card game over a portion of words: it loads the words, shows them as swipeable
 * cards with a row of indicators, and speaks cards through text-to-speech. Cards leave either by a
 * manual swipe or by autoplay, and both routes end in refreshCardsCyclic, which rotates the word
 * list and moves the indicator mark. Autoplay is a chain of callbacks: speak, wait a delay set by
 * the speed, animate the swipe, rotate, then speak again. The chain rechecks isPlay at each step,
 * so pause() stops it at the next check.
 */
package su.priritia.linguacloud.fragments.games

import android.content.DialogInterface
import android.os.Bundle
import android.speech.tts.UtteranceProgressListener
import android.support.v4.content.ContextCompat
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import kotlinx.android.synthetic.main.fragment_new_game_cards.*
import su.priritia.linguacloud.R
import su.priritia.linguacloud.Controller
import su.priritia.linguacloud.database.model.Word
import su.priritia.linguacloud.database.transaction.PortionTransaction
import su.priritia.linguacloud.dialog.PronunDialog
import su.priritia.linguacloud.event.SwitchFragmentEvent
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.fragments.NewBaseFragment
import su.priritia.linguacloud.game.LearnCardSwipeController
import su.priritia.linguacloud.helper.ArgsBuilder
import su.priritia.linguacloud.helper.TtsPlayer
import su.priritia.linguacloud.helper.icommand.ICommand
import su.priritia.linguacloud.model.CircleQueue
import su.priritia.linguacloud.model.GameIndicator
import su.priritia.linguacloud.model.WordWithTranslate
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.view.ToolbarView

class NewGameCardsFragment : NewBaseFragment() {

    companion object {
        /**
         * Starting speed, and the position setDefaultSpeed advances the speed queue to.
         */
        private const val DEFAULT_SPEED = 3
        /**
         * Duration of every swipe animation, in milliseconds.
         */
        private const val SWIPE_ANIM = 300
    }

    /**
     * The type values match the integers that the pronunciation dialog returns and that
     * setPronunOptions maps back.
     */
    enum class PronunState(val type: Int) {
        WORD(0), TRANSLATE(1), WORD_TRANSLATE(2)
    }

    /**
     * Read from the arguments in onCreate. It picks where Continue goes and suppresses the
     * not-enough-words dialog.
     */
    private var fromMakePortion: Boolean = false

    /**
     * The autoplay flag. playNext checks it before speaking and again after the delay.
     */
    var isPlay = false

    var currentSpeed = DEFAULT_SPEED
    /**
     * Speed queue; each value taken from next becomes currentSpeed.
     */
    lateinit var cq: CircleQueue
    /**
     * Chooses which indicator gets state 102 after each rotation. It stays null when fewer than 3
     * words load.
     */
    var cqIndicators: CircleQueue? = null

    /**
     * Created lazily on the first touch or on play, because it needs the view's measured width.
     */
    private var cardSwipeController: LearnCardSwipeController? = null
    /**
     * Both stay 0 until initSwipesBehavior measures the view.
     */
    var maxOffset = 0
    var cardWidth = 0

    /**
     * Kept mutable because refreshCardsCyclic rotates it in place.
     */
    private var words: MutableList<Word>? = null

    var indicators: MutableList<GameIndicator>? = null

    val ttsPlayer: TtsPlayer = TtsPlayer(Controller.getInstance().tts)
    /**
     * Defaults to speaking the word and then its translation.
     */
    private var pronunState: PronunState = PronunState.WORD_TRANSLATE

    override fun getFragmentType(): Fragments
        = Fragments.NEW_GAME_CARDS

    override fun getLayoutRes(): Int
        = R.layout.fragment_new_game_cards


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromMakePortion = ArgsBuilder.create(arguments).bool()
    }

    override fun onViewCreated(v: View) {
        // Clears the shared autoplay flag, so a new view always starts paused.
        Controller.getInstance().isAutoPlay = false
        initCircleQueue()
        setToolbar()
        setListeners()
        setContent()

    }

    override fun onDestroyView() {
        // Leaving ends autoplay as the pause button does.
        pause()
        super.onDestroyView()
    }

    private fun setListeners() {
        ivPlayPause.setOnClickListener { if (isPlay) pause() else play() }
        btSettings.setOnClickListener { showSettings() }

        btSpeed.setOnClickListener { changeSpeed() }
        tvContinue.setOnClickListener {
            if (fromMakePortion) {
                switchFragment(Fragments.NEW_PLAY_AND_LEARN, SwitchFragmentEvent.Direction.REPLACE)
            } else back()
        }
        btSpeed.setOnClickListener { changeSpeed() }

        // Speaker tap: the play icon is on while speaking and off on done or error.
        // UtteranceProgressListener callbacks arrive off the UI thread, hence doOnMain.
        learnCardsSwipeView.setSpeechListener(object : ICommand<WordWithTranslate> {
            override fun exec(translate: WordWithTranslate) {
                doOnMain { learnCardsSwipeView.setPlayIcon(true) }
                playByStateWithListener(translate, object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String) {
                    }

                    override fun onDone(utteranceId: String) {
                        doOnMain { learnCardsSwipeView.setPlayIcon(false) }
                    }

                    override fun onError(utteranceId: String) {
                        doOnMain { learnCardsSwipeView.setPlayIcon(false) }
                    }
                })
            }
        })

        learnCardsSwipeView.setOnSwipeListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    // The first touch happens after layout, so the measured width is valid by
                    // then.
                    MotionEvent.ACTION_DOWN -> {
                        if (cardSwipeController == null) {
                            initSwipesBehavior()
                        }
                        cardSwipeController?.touchActionDown(event.rawX)
                    }
                    MotionEvent.ACTION_UP -> cardSwipeController?.touchActionUp(event.rawX)
                    MotionEvent.ACTION_MOVE -> cardSwipeController?.touchActionMove(event.rawX)

                }
                // Consuming every event, including ACTION_DOWN, is what makes Android deliver the
                // following MOVE and UP events.
                return true
            }
        })
    }

    private fun setToolbar() {
        toolbar.setBackListener(object : ToolbarView.ToolbarListener {
            override fun onClick() {
                back()
            }
        })
    }

    private fun initCircleQueue() {
        cq = CircleQueue(3)
        cq.startsWith(1)
        setDefaultSpeed(DEFAULT_SPEED)
    }

    private fun setDefaultSpeed(defaultSpeed: Int) {
        // Pulls values from the queue until its currentPosition equals the requested speed, then
        // shows the label. If the position already matches, currentSpeed keeps its initial value.
        while (true) {
            if (cq.currentPosition == defaultSpeed) {
                setSpeedButtonText()

                break
            }
            currentSpeed = cq.next


        }
    }

    private fun changeSpeed() {
        // The new speed divides the 3000 ms pause in playNext. For example, 3 gives a 1000 ms
        // pause.
        currentSpeed = cq.next
        setSpeedButtonText()
    }

    private fun showSettings() {
        PronunDialog(context!!).make(pronunState, object : ICommand<Int> {
            override fun exec(integer: Int?) {
                // A null result throws here.
                setPronunOptions(integer!!)
            }
        })
    }

    private fun setPronunOptions(options: Int) {
        // Any integer other than 0, 1 or 2 leaves the current state unchanged.
        when (options) {
            0 -> pronunState = PronunState.WORD
            1 -> pronunState = PronunState.TRANSLATE
            2 -> pronunState = PronunState.WORD_TRANSLATE
        }
    }

    private fun setSpeedButtonText() {
        // For example, speed 2 is shown as "2X".
        btSpeed.text = currentSpeed.toString() + "X"
    }

    private fun pause() {
        isPlay = false
        Controller.getInstance().isAutoPlay = false
        learnCardsSwipeView.setPlayIcon(false)
        ivPlayPause.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_play_card))
    }


    private fun play() {
        // Autoplay animates with cardWidth and maxOffset, so they must be measured before the
        // first swipe.
        if (cardSwipeController == null) {
            initSwipesBehavior()
        }
        ivPlayPause.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_pause_card))

        isPlay = true
        Controller.getInstance().isAutoPlay = true
        // If words has not loaded yet, allCount is 0, so playNext returns at once and nothing
        // plays.
        playNext(words?.size ?: 0, 0)
    }

    private fun setContent() {
        val wordList = Controller.getInstance().wordList
        // The portion is looked up by the id of the shared current word list; the result arrives
        // in the observer callback.
        PortionTransaction.getPortion(wordList.id).subscribe(LambdaObserver<List<Word>>({
            words = it as MutableList<Word>
            learnCardsSwipeView.setWords(words)
            setWords(words!!)
        }))

    }


    private fun setWords(words: List<Word>) {
        // Fewer than 3 words leaves indicators and cqIndicators null. If fromMakePortion is set,
        // nothing else happens either.
        if (words.size >= 3) {
            cqIndicators = CircleQueue(words.size)
            learnCardsSwipeView.setWords(words)
            indicators = ArrayList<GameIndicator>()
            indicators?.let {
                val totalSize = words.size
                for (i in 0 until totalSize) {
                    it.add(GameIndicator())
                }
                indicatorsView.setData(it)
                // Only the indicator at the queue's current position gets state 102. The rest keep
                // whatever state a new GameIndicator has.
                cqIndicators?.let { cq -> it[cq.currentPosition].state = 102 }
            }
        } else if (!fromMakePortion) {
            customSimpleDialog(getString(R.string.not_enough_words_game_cards), getString(R.string.ok), DialogInterface.OnClickListener { dialog, which ->
                backToFragment2(Fragments.PLAY_AND_LEARN)
            }, null, null, null, null)

        }


    }


    /**
     * Every recursive call passes current as 0, so the current == allCount stop fires only when
     * allCount is 0. Otherwise the chain runs until pause, a TTS error, or an empty currentWord.
     */
    fun playNext(allCount: Int, current: Int) {
        if (!isPlay) {
            return
        }

        if (current == allCount) {
            return
        }
        val wordWithTranslate = learnCardsSwipeView.currentWord
        if (wordWithTranslate != null) {

            playByStateWithListener(wordWithTranslate, object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {
                    doOnMain { learnCardsSwipeView.setPlayIcon(true) }
                }

                override fun onDone(utteranceId: String) {
                    // The pause after speech is 3000 / currentSpeed ms in integer division: speed
                    // 1 gives 3000 ms, speed 2 gives 1500 ms.
                    doOnMain((3000 / currentSpeed).toLong()) {
                        // Rechecked because the user may pause during the delay. The icon is still
                        // reset in that case.
                        if (!isPlay) {
                            doOnMain { learnCardsSwipeView.setPlayIcon(false) }

                            return@doOnMain
                        }

                        doOnMain { learnCardsSwipeView.setPlayIcon(false) }


                        // Animates the card from offset 0 out to maxOffset. Its finish callback
                        // rotates the cards and starts the next word.
                        swipeAnimation(cardWidth, 0, maxOffset, object : ICommand<Boolean> {
                            override fun exec(b: Boolean?) {
                                doOnMain { learnCardsSwipeView.setPlayIcon(false) }

                                refreshCardsCyclic()
                                playNext(allCount, 0)
                            }

                        })
                        doOnMain {
                            learnCardsSwipeView.setPlayIcon(false)
                        }
                    }
                }

                // An error never calls playNext, so autoplay stalls here while isPlay stays true.
                override fun onError(utteranceId: String) {
                    doOnMain { learnCardsSwipeView.setPlayIcon(false) }
                }
            })
        }
    }


    fun playByStateWithListener(wwt: WordWithTranslate, listener: UtteranceProgressListener) {
        val map = HashMap<String, String>()
        map["utteranceId"] = ""
        when (pronunState) {
            PronunState.WORD -> ttsPlayer.en.playWithListener(wwt, listener)
            PronunState.TRANSLATE -> ttsPlayer.ru.playWithListener(wwt, listener)
            // Chains two utterances: the English word first, then the translation when it
            // finishes. The caller's listener is attached only to the second, so its onDone fires
            // after both. If the first fails, only the icon is reset and the caller is never told.
            PronunState.WORD_TRANSLATE -> ttsPlayer.en.playWithListener(wwt, object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {
                    doOnMain { learnCardsSwipeView.setPlayIcon(true) }
                }

                override fun onDone(utteranceId: String) {
                    ttsPlayer.ru.playWithListener(wwt.translate, listener)
                }

                override fun onError(utteranceId: String) {
                    doOnMain { learnCardsSwipeView.setPlayIcon(false) }
                }
            })
        }
    }

    fun refreshCardsCyclic() {
        if (words != null) {
            // Moves the first word to the end; for example, [a, b, c] becomes [b, c, a].
            val first = words!![0]
            words!!.removeAt(0)
            words!!.add(first)
            learnCardsSwipeView.refreshWords(words!!)
            // Resets every indicator to 101, then gives 102 to the next position from
            // cqIndicators. With no queue, index 0 is used.
            indicatorsToDefault()
            indicators?.let {
                val index = cqIndicators?.next ?: 0
                val indicator = it[index]
                indicator?.let {
                    it.state = 102
                }
            }
        }


    }

    private fun indicatorsToDefault() {
        indicators?.let {
            val size = it.size
            for (i in 0 until size) {
                it[i].state = 101
            }
        }


    }

    private fun initSwipesBehavior() {
        // Worked example: if the view measures 1000 px and the two dimens resolve to 72 and 36 px,
        // cardWidth is 928 and maxOffset is 964.
        cardWidth = learnCardsSwipeView.getMeasuredWidth() - Math.round(resources.getDimension(R.dimen.app_size_36))
        maxOffset = learnCardsSwipeView.getMeasuredWidth() - Math.round(resources.getDimension(R.dimen.app_size_18))
        cardSwipeController = object : LearnCardSwipeController(cardWidth) {
            override fun setStartState() {
                learnCardsSwipeView.setCurrentState(0, 0f)
            }

            override fun setProgressState(offset: Int, progress: Float) {
                learnCardsSwipeView.setCurrentState(offset, progress)
            }

            // A released swipe that does not finish snaps back to offset 0 with no follow-up.
            override fun toStartState(currentOffset: Int) {
                swipeAnimation(cardWidth, currentOffset, 0, object : ICommand<Boolean> {
                    override fun exec(b: Boolean?) {

                    }

                })
            }

            // A completed manual swipe rotates the cards but does not start playNext.
            override fun toFinishState(currentOffset: Int) {
                swipeAnimation(cardWidth, currentOffset, maxOffset, object : ICommand<Boolean> {
                    override fun exec(b: Boolean?) {
                        refreshCardsCyclic()
                    }
                })


            }
        }

    }

    fun swipeAnimation(cardWidth: Int, startOffset: Int, endOffset: Int, finishListener: ICommand<Boolean>) {
        val animation = object : Animation() {
            // Guards against a repeated final frame calling finishListener a second time.
            var isFinished = false

            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (isFinished)
                    return
                // Linear interpolation between the offsets. For start 0, end 964 and time 0.5,
                // offset is 482 and progress is 482 / 928, about 0.52.
                val offset = startOffset + ((endOffset - startOffset) * interpolatedTime).toInt()
                val progress = offset.toFloat() / cardWidth.toFloat()
                // If the controller was never created, no frames are drawn, but finishListener
                // still fires at the end.
                cardSwipeController?.setProgressState(offset, progress)

                if (interpolatedTime == 1f) {
                    isFinished = true
                    finishListener.exec(true)
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        animation.duration = SWIPE_ANIM.toLong()
        learnCardsSwipeView.startAnimation(animation)
    }


}
