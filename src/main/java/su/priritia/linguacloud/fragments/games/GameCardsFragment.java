/*
 * Shows a deck of word cards built from the current word list, where the front card can be swiped
 * away or spoken aloud with text-to-speech. Each completed swipe moves the first word to the end
 * of `words` and moves the highlighted progress indicator one step through `cqIndicators`. Play
 * mode chains the same steps in a loop: speak the front card, wait a delay that depends on the
 * speed setting, animate a swipe, rotate the deck, then repeat while `isPlay` stays true.
 * Text-to-speech callbacks arrive off the UI thread, so every view change they cause is posted
 * through `handler`. The swipe controller is built on the first touch or the first play, once the
 * card view has a measured width.
 */
package su.priritia.linguacloud.fragments.games;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.dialog.PronunDialog;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.game.LearnCardSwipeController;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.CircleQueue;
import su.priritia.linguacloud.model.GameIndicator;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.cards.LearnCardsSwipeView;
import su.priritia.linguacloud.view.game.GameIndicatorsView;

@Deprecated
public class GameCardsFragment extends BaseFragment {

    private static final String TAG = "GameCardsFragment";
    /**
     * Position the speed queue is wound to on start; autoplay waits 3000 / speed ms after each
     * utterance, so 3 gives 1000 ms.
     */
    private static final int DEFAULT_SPEED = 3;
    /**
     * Duration in milliseconds of every swipe animation, whether started by a finger or by
     * autoplay.
     */
    private static final int SWIPE_ANIM = 300;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * fragment; posted work touches views and must run there.
     */
    private Handler handler;
    /**
     * Read again inside delayed autoplay callbacks, so clearing it stops the chain at its next
     * check instead of cancelling the callbacks themselves.
     */
    private boolean isPlay = false;
    private PronunState pronunState;
    private TextToSpeech TTS;
    /**
     * Card view width minus app_size_36, in pixels; a swipe's offset is divided by it to get the
     * card's tilt.
     */
    private int cardWidth;
    /**
     * Offset a card is animated to when it is swiped off: the view's width minus app_size_18.
     */
    private int maxOffset;
    /**
     * Speed multiplier shown on the speed button as, for example, "3X".
     */
    private int currentSpeed;
    private Button btBack;
    private LearnCardsSwipeView learnCardsSwipeView;
    private GameIndicatorsView indicatorsView;
    /**
     * One indicator per word, in the same order as the initial word list; null until setWords has
     * at least 3 words.
     */
    private List<GameIndicator> indicators;
    private ImageView btPlayPause;
    private ImageView btSettings;
    private TextView btSpeed;
    /**
     * Deck order: index 0 is the front card, and refreshCardsCyclic rotates it to the end after
     * every finished swipe.
     */
    private List<Word> words;
    /**
     * Cycles through the speed values; each press of the speed button takes the next one.
     */
    private CircleQueue cq;
    /**
     * Sized to the word count, so its position wraps back to the first indicator after one full
     * pass through the deck.
     */
    private CircleQueue cqIndicators;

    /**
     * Stays null until the first touch or play, because its widths come from the measured view.
     */
    private LearnCardSwipeController cardSwipeController;

    /**
     * Runs before any view exists, so it sets only state that does not depend on layout.
     */
    public GameCardsFragment() {
        handler = new Handler();
        currentSpeed = DEFAULT_SPEED;
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GAME_CARDS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Autoplay is switched off in Controller, and the pronunciation mode reset to word plus
        // translation, each time the view is created.
        View v = inflater.inflate(R.layout.fragment_game_cards, container, false);
        TTS = Controller.getInstance().getTTS();
        pronunState = PronunState.WORD_TRANSLATE;
        Controller.getInstance().setAutoPlay(false);
        // setViews must run first because initCircleQueue writes the speed text into btSpeed.
        setViews(v);
        initCircleQueue();
        setListeners();
        setContent2();
        return v;
    }

    /**
     * Builds a three-slot speed queue starting at 1, then advances it to DEFAULT_SPEED so the
     * button shows that value at once.
     */
    private void initCircleQueue() {
        cq = new CircleQueue(3);
        cq.startsWith(1);
        setDefaultSpeed(DEFAULT_SPEED);
    }

    private void setViews(View parent) {
        btBack = (Button) parent.findViewById(R.id.btBack);
        btPlayPause = (ImageView) parent.findViewById(R.id.btPlay);
        btSettings = (ImageView) parent.findViewById(R.id.btSettings);
        btSpeed = (TextView) parent.findViewById(R.id.btSpeed);
        learnCardsSwipeView = (LearnCardsSwipeView) parent.findViewById(R.id.learnCardsSwipeView);
        indicatorsView = (GameIndicatorsView) parent.findViewById(R.id.indicatorsView);
    }

    private void setListeners() {
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        btPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlay) {
                    GameCardsFragment.this.pause();
                } else
                    play();
            }
        });

        btSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings2();
            }
        });

        btSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSpeed();
            }
        });

        // Tapping the speak control on a card shows the play icon, speaks according to
        // pronunState, and hides the icon again on done or error; all icon changes are posted
        // because speech callbacks come from a background thread.
        learnCardsSwipeView.setSpeechListener(new ICommand<WordWithTranslate>() {
            @Override
            public void exec(WordWithTranslate word) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        learnCardsSwipeView.setPlayIcon(true);
                    }
                });
                playByStateWithListener(word, new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {

                    }

                    @Override
                    public void onDone(String utteranceId) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                learnCardsSwipeView.setPlayIcon(false);
                            }
                        });
                    }

                    @Override
                    public void onError(String utteranceId) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                learnCardsSwipeView.setPlayIcon(false);
                            }
                        });
                    }
                });
            }
        });

        // Forwards raw screen X coordinates to the swipe controller, creating it on the first
        // ACTION_DOWN.
        learnCardsSwipeView.setOnSwipeListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (cardSwipeController == null)
                            initSwipesBehavior();
                        cardSwipeController.touchActionDown(event.getRawX());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        cardSwipeController.touchActionMove(event.getRawX());
                        break;
                    case MotionEvent.ACTION_UP:
                        cardSwipeController.touchActionUp(event.getRawX());
                        break;
                }
                // Consuming every event, including ACTION_DOWN, keeps the move and up events of
                // the same gesture coming to this listener.
                return true;
            }
        });
    }

    /**
     * Chooses the words by the list's game type: types 0 and 2 use the current portion, type 1
     * uses up to 10 random words, and any other type uses getWordsForGame.
     */
    private void setContent2() {
        words = new ArrayList<>();
        learnCardsSwipeView.setWords(words);
        switch (DBController.getInstance().getWordList(Controller.getInstance().getWordList().getId()).getGame_type()) {
            case 0:
            case 2:
                //current portion
                List<Word> cpw = DBController.getInstance().getCurrentPortion(Controller.getInstance().getWordList().getId());
                // An empty portion adds nothing, so words stays empty and setWords falls through
                // to the alert.
                if (cpw.size() == 0) {
                    //result is not used
                    DBController.getInstance().getWords(Controller.getInstance().getWordList().getId());
                } else {
                    words.addAll(cpw);
                }
                setWords(words);
                break;
            case 1:
                List<Word> cw = DBController.getInstance().getWords(Controller.getInstance().getWordList().getId());
                // The list is shuffled in place before the cut, so taking indexes 0 to 9 yields 10
                // random words; with 10 or fewer, the whole shuffled list replaces the field.
                Collections.shuffle(cw);
                //at most 10 random words
                if(cw.size() <= 10) words = cw;
                else {
                    for (int i = 0; i < 10; ++i) {
                        words.add(cw.get(i));
                    }
                }
                setWords(words);
                break;
            default:
                words.addAll(DBController.getInstance().getWordsForGame(Controller.getInstance().getWordList().getId()));
                setWords(words);
                break;
        }
    }

    /**
     * Needs at least 3 words; otherwise an alert offers a single button that goes back to the
     * NEW_PLAY_AND_LEARN fragment, and no indicators are built.
     */
    private void setWords(List<Word> words) {
        if (words.size() >= 3) {
            cqIndicators = new CircleQueue(words.size());
            learnCardsSwipeView.setWords(words);
            indicators = new ArrayList<>();
            for (int i = 0; i < words.size(); i++) {
                indicators.add(new GameIndicator());
            }
            indicatorsView.setData(indicators);
            // Marks the queue's starting position with state 102 while the others keep their
            // initial state.
            indicators.get(cqIndicators.getCurrentPosition()).setState(102);
        } else {
            //skip with alert
            String title = "Недостаточно слов";
            customSimpleDialog(title, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GameCardsFragment.this.backToFragment2(Fragments.NEW_PLAY_AND_LEARN);
                }
            }, null, null, null, null);
        }
    }

    /**
     * Sets every indicator to state 101 so that only the one marked afterward stands out.
     */
    private void indicatorsToDefault() {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setState(101);
        }
    }

    /**
     * Example: a measured width of 400 px with app_size_36 at 36 px and app_size_18 at 18 px gives
     * cardWidth 364 and maxOffset 382.
     */
    private void initSwipesBehavior() {
        cardWidth = learnCardsSwipeView.getMeasuredWidth();
        cardWidth = cardWidth - Math.round(this.getResources().getDimension(R.dimen.app_size_36));
        maxOffset = learnCardsSwipeView.getMeasuredWidth() - Math.round(this.getResources().getDimension(R.dimen.app_size_18));
        // The anonymous controller maps touch progress to the view: progress sets offset and tilt,
        // release below its threshold springs back to 0, and release past it flies the card to
        // maxOffset and rotates the deck.
        cardSwipeController = new LearnCardSwipeController(cardWidth) {

            @Override
            public void setStartState() {
                learnCardsSwipeView.setCurrentState(0, 0.0f);
            }

            @Override
            public void setProgressState(int offset, float deg) {
                learnCardsSwipeView.setCurrentState(offset, deg);
            }

            @Override
            public void toStartState(int offset) {
                //move to 0
                swipeAnimation(GameCardsFragment.this.cardWidth, offset, 0, new ICommand<Boolean>() {
                    @Override
                    public void exec(Boolean variable) {
                        //do nothing
                    }
                });
            }

            @Override
            public void toFinishState(int offset) {
                //move to end, then cycle the cards
                swipeAnimation(GameCardsFragment.this.cardWidth, offset, GameCardsFragment.this.maxOffset, new ICommand<Boolean>() {
                    @Override
                    public void exec(Boolean variable) {
                        refreshCardsCyclic();
                    }
                });
            }
        };
    }

    /**
     * Animates the front card's offset from offset to modeOffset over SWIPE_ANIM ms and calls the
     * given command once when the animation reaches its end.
     */
    private void swipeAnimation(final int cardWidth, int offset, int modeOffset, final ICommand<Boolean> setOnNetworkListener) {
        final int startOffset = offset;
        final int endOffset = modeOffset;
        Animation swipeMode = new Animation() {

            // Blocks frames after the end so the command cannot run twice if the animation applies
            // its final frame again.
            private boolean isFinished = false;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (isFinished)
                    return;
                // Linear interpolation; for example, offset 0 to 382 at time 0.5 gives 0 +
                // (int)(382 * 0.5) = 191.
                int currentOffset = startOffset + (int) ((endOffset - startOffset) * interpolatedTime);
                // Tilt is the offset as a fraction of cardWidth, for example 191 / 364 ≈ 0.52.
                float deg = (float) currentOffset / cardWidth;
                cardSwipeController.setProgressState(currentOffset, deg);

                // Only the last frame reaches exactly 1, so the command runs after the card has
                // arrived.
                if (interpolatedTime == 1) {
                    isFinished = true;
                    setOnNetworkListener.exec(true);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        swipeMode.setDuration(SWIPE_ANIM);
        learnCardsSwipeView.startAnimation(swipeMode);
    }

    /**
     * Winds the queue with getNext until its current position equals defspeed, storing each value
     * returned as currentSpeed.
     */
    private void setDefaultSpeed(int defspeed) {
        while (cq.getCurrentPosition() != defspeed) {
            currentSpeed = cq.getNext();
        }
        setSpeedButtonText();
    }

    /**
     * Each call moves to the next queue value; the next autoplay delay picks up the new speed.
     */
    private void changeSpeed() {
        currentSpeed = cq.getNext();
        setSpeedButtonText();
    }

    private void setSpeedButtonText() {
        btSpeed.setText(currentSpeed + "X");
    }

    /**
     * The dialog opens with the current mode preselected and passes back the chosen position.
     */
    private void showSettings2() {
        new PronunDialog(getContext()).make(pronunState, new ICommand<Integer>() {
            @Override
            public void exec(Integer variable) {
                setPronunOptions(variable);
            }
        });
    }

    /**
     * Positions match the ordinal codes of PronunState; any other value leaves the mode unchanged.
     */
    private void setPronunOptions(int pos) {
        switch (pos) {
            case 0:
                pronunState = PronunState.WORD;
                break;
            case 1:
                pronunState = PronunState.TRANSLATE;
                break;
            case 2:
                pronunState = PronunState.WORD_TRANSLATE;
                break;
        }
    }


    /**
     * The caller's listener receives the callbacks of the last utterance only; in WORD_TRANSLATE
     * mode it is installed just before the translation is spoken.
     */
    private void playByStateWithListener(final WordWithTranslate word, final UtteranceProgressListener progressListener) {
        final HashMap<String, String> hash = new HashMap<>();
        // The same params map, including the utterance-id entry, is reused for the word and for
        // the translation.
        hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");

        switch (pronunState) {
            case WORD:
                TTS.setLanguage(new Locale("en"));
                TTS.setOnUtteranceProgressListener(progressListener);
                TTS.speak(word.word, TextToSpeech.QUEUE_FLUSH, hash);
                break;
            case TRANSLATE:
                TTS.setLanguage(new Locale("ru"));
                TTS.setOnUtteranceProgressListener(progressListener);
                TTS.speak(word.translate, TextToSpeech.QUEUE_FLUSH, hash);
                break;
            case WORD_TRANSLATE:
                TTS.setLanguage(new Locale("en"));
                // Intermediate listener for the English word: on start it shows the play icon, and
                // on error it hides the icon and nothing further is spoken.
                TTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                learnCardsSwipeView.setPlayIcon(true);
                            }
                        });
                    }

                    // Runs on the speech thread once the word ends, switches the language to
                    // Russian and hands progress reporting over to the caller's listener.
                    @Override
                    public void onDone(String utteranceId) {
                        TTS.setLanguage(new Locale("ru"));
                        TTS.setOnUtteranceProgressListener(progressListener);
                        // QUEUE_ADD appends the translation instead of flushing, though the word
                        // has already finished at this point.
                        TTS.speak(word.translate, TextToSpeech.QUEUE_ADD, hash);
                    }

                    @Override
                    public void onError(String utteranceId) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                learnCardsSwipeView.setPlayIcon(false);
                            }
                        });
                    }
                });
                // QUEUE_FLUSH drops anything still queued, such as a translation from a previous
                // card.
                TTS.speak(word.word, TextToSpeech.QUEUE_FLUSH, hash);
                break;
        }
    }

    /**
     * Each mode carries the code that setPronunOptions maps from a dialog position.
     */
    public enum PronunState {
        WORD(0),
        TRANSLATE(1),
        WORD_TRANSLATE(2);

        private int type;

        PronunState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Swaps the icon to pause and starts the chain from the current front card with the whole deck
     * size as allCount.
     */
    private void play() {
        if (cardSwipeController == null)
            initSwipesBehavior();
        btPlayPause.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pause_card));
        isPlay = true;
        Controller.getInstance().setAutoPlay(true);
        playNext2(words.size(), 0);
    }

    /**
     * Each round speaks the front card, then after the delay swipes it off, rotates the deck and
     * calls itself again.
     */
    private void playNext2(final int allCount, final int current) {
        if (!isPlay)
            return;

        // Each chained call passes 0 as current, so this check matches only when allCount is 0;
        // otherwise the loop runs until isPlay goes false.
        if(current == allCount) {
            return;
        }

        final WordWithTranslate word = learnCardsSwipeView.getCurrentWord();
        // With no current word nothing is spoken, no listener fires and the chain ends here.
        if (word != null)
            playByStateWithListener(word, new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            learnCardsSwipeView.setPlayIcon(true);
                        }
                    });
                }

                @Override
                public void onDone(String utteranceId) {
                    // The pause before swiping is 3000 / currentSpeed ms in integer division:
                    // speed 1 gives 3000 ms, 2 gives 1500 ms, 3 gives 1000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Pressing pause during the delay ends the chain here, before the card
                            // moves.
                            if (!isPlay) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    learnCardsSwipeView.setPlayIcon(false);
                                }
                            });

                            // Always starts from offset 0, since autoplay swipes a card that is at
                            // rest.
                            swipeAnimation(cardWidth, 0, maxOffset, new ICommand<Boolean>() {
                                @Override
                                public void exec(Boolean variable) {
                                    refreshCardsCyclic();
                                   final int at  = current;
                                    playNext2(allCount, 0);
                                }
                            });
                        }
                    }, 3000 / currentSpeed);
                }

                @Override
                public void onError(String utteranceId) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            learnCardsSwipeView.setPlayIcon(false);
                        }
                    });
                }
            });

    }

    /**
     * Any utterance already playing is not stopped; its completion callback finds isPlay false
     * after the delay and goes no further.
     */
    private void pause() {
        isPlay = false;
        Controller.getInstance().setAutoPlay(false);
        learnCardsSwipeView.setPlayIcon(false);
        btPlayPause.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_card));
    }

    @Override
    public void onDestroyView() {
        isPlay = false;
        Controller.getInstance().setAutoPlay(false);
        // A null token removes every pending post, including a delayed autoplay step, so none runs
        // against a destroyed view.
        handler.removeCallbacksAndMessages(null);
        if (TTS != null) {
            // The shared engine from Controller is stopped and detached rather than shut down, so
            // its callbacks no longer reach this fragment.
            TTS.stop();
            TTS.setOnUtteranceProgressListener(null);
        }
        super.onDestroyView();
    }

    /**
     * Rotates the deck by one, for example [a, b, c] becomes [b, c, a], then reloads the cards and
     * highlights the next indicator, wrapping after the last.
     */
    private void refreshCardsCyclic() {
        Word last = words.get(0);
        words.remove(0);
        words.add(last);
        learnCardsSwipeView.refreshWords(words);
        //move indicators
        indicatorsToDefault();
        indicators.get(cqIndicators.getNext()).setState(102);
    }

}
