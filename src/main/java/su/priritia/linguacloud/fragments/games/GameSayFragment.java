/*
 * Runs a typing game for words: after an intro hint animation, each round shows a word's
 * translations and the player types the word, with three tries, a timer based on word length and a
 * hint button that gives the word away. The fragment builds the word list (from the active word
 * list, or from the CHAMP_WORDS argument in championship mode), hands it to the inner
 * GameController and registers callbacks on it. The controller then drives the rounds and calls
 * back into the fragment to update views and speak the word. The gameController field is assigned
 * only in setContent, which runs after the hint animation ends. All delayed UI steps go through
 * uiHandler.
 */
package su.priritia.linguacloud.fragments.games;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.game.BaseGameController;
import su.priritia.linguacloud.helper.GameRoundsHelper;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.VocabularySync;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.SayHintView;
import su.priritia.linguacloud.view.game.GameIndicatorsView;
import su.priritia.linguacloud.view.game.GameTimerScoresView;

public class GameSayFragment extends BaseGameFragment {
    private static final String TAG = GameSayFragment.class.toString();

    private GameController gameController;
    /**
     * champGame, listID and champID come from the fragment arguments; champGame chooses where the
     * words come from and which score listener is registered.
     */
    private boolean champGame;
    private int listID;
    private int champID;

    private Button btBack;
    private Button btHint;
    private TextToSpeech TTS;
    private TextView tvBaseText;
    private TextView tvTrueText;
    private EditText etAnswer;
    private TextView tvRetryCount;
    private GameIndicatorsView indicatorsView;
    private GameTimerScoresView timerScoresView;
    private FrameLayout frameHint;
    private SayHintView sayHintView;
    private TextView btNextWord;

    /**
     * Raw CHAMP_WORDS argument, split into word strings by Utils.getWordsFromWords in championship
     * mode only.
     */
    private String words;

    /**
     * Carries the 500 ms retry updates and the 1000 ms move to the next word.
     */
    private Handler uiHandler;
    /** Set by a right answer until the next word, so that the answer is not judged again. */
    private boolean answered;

    public GameSayFragment() {
        uiHandler = new Handler();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys read as false, null or 0; getArguments() itself must be non-null, so the
        // fragment has to be created with an arguments Bundle.
        champGame = getArguments().getBoolean("CHAMP_GAME");
        words = getArguments().getString("CHAMP_WORDS");
        listID = getArguments().getInt("wordlist_id");
        champID = getArguments().getInt("CHAMP_ID");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GAME_SAY;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_say, container, false);
        // TTS is set up before the views so play() works as soon as a round ends; the game content
        // is built later, when the hint animation finishes.
        setTTS();
        setViews(v);
        setListeners();
        showHintView();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Drops every pending retry and next-word post, so none of them touches views or calls
        // refresh after the view is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void showHintView() {
        frameHint.setVisibility(View.VISIBLE);
        // gameController is created only inside this completion callback, after the animation has
        // finished, together with the first word and the keyboard.
        sayHintView.startAnim(uiHandler, new ICommand<Void>() {
            @Override
            public void exec(Void obj) {
                frameHint.setVisibility(View.GONE);

                setContent();
                showKeyboard(etAnswer);
            }
        });
    }

    private void setTTS() {
        TTS = Controller.getInstance().getTTS();
        // The shared TTS engine is switched to the English locale from Consts each time this view
        // is created.
        TTS.setLanguage(new Locale(Consts.Lang.EN.getLocale()));
    }

    private void play(String text) {
        // QUEUE_FLUSH drops anything still queued, so a new word cuts off the previous speech.
        TTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    private void setViews(View v) {
        btBack = (Button) v.findViewById(R.id.btBack);
        btHint = (Button) v.findViewById(R.id.btHint);
        tvBaseText = (TextView) v.findViewById(R.id.tvBaseText);
        tvTrueText = (TextView) v.findViewById(R.id.tvTrueText);
        etAnswer = (EditText) v.findViewById(R.id.etAnswer);
        tvRetryCount = (TextView) v.findViewById(R.id.tvRetryCount);
        indicatorsView = (GameIndicatorsView) v.findViewById(R.id.indicatorsView);
        timerScoresView = (GameTimerScoresView) v.findViewById(R.id.timerScoresView);
        frameHint = (FrameLayout) v.findViewById(R.id.frameHint);
        sayHintView = (SayHintView) v.findViewById(R.id.sayHintView);
        btNextWord = (TextView) v.findViewById(R.id.btNextWord);
    }

    private void setListeners() {
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        btHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHint();
            }
        });

        etAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits, and returning true consumes it. Other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Disabled input after a lost round, or a word already answered right, is not
                    // judged, so pressing Done again during the 1 s wait cannot count twice.
                    if (etAnswer.isEnabled() && !answered)
                        gameController.check(etAnswer.getText().toString().toLowerCase());
                    return true;
                }
                return false;
            }
        });
    }

    private void showHint() {
        // After a right answer the hint does nothing, so a solved round cannot be turned into a
        // lost one.
        if (answered) return;
        // Gives up the word: the round is stopped, the correct spelling is revealed, and interrupt
        // reports a lost round and a count of 0. That disables input and shows the next-word
        // button.
        gameController.timeOver(true);
        tvTrueText.setVisibility(View.VISIBLE);
        gameController.interrupt();
    }

    private void setContent() {
        // Normal mode loads the game's words for the active word list from the database;
        // championship mode uses the words named in CHAMP_WORDS.
        if (!champGame)
            setWords(Controller.getInstance().getWordList().getId(),
                    DBController.getInstance().getWordsForGameByGameType(Controller.getInstance().getWordList().getId()));
        else {
            setChampWords();
        }
    }

    private void setChampWords() {
        // The named words are matched to rows in list listID and then shuffled, so the round order
        // differs between games.
        List<String> wordsStrings = Utils.getWordsFromWords(this.words);
        List<Word> words = DBController.getInstance().getWordsByStrings(wordsStrings, listID);
        Collections.shuffle(words);
        gameController = new GameController(listID, words, new Handler(), true, false);
        initGameControllerListeners(true);
        initBaseGameControllerListeners();
        indicatorsView.setData(gameController.getIndicators());
        gameController.refresh();
    }

    private void setWords(int categoryId, List<Word> words) {
        // checkWithBool takes the words and the size of the list's current portion and returns a
        // Container2: obj1 is the word list to play, and obj2 is a flag passed as the controller's
        // last argument.
        Container2 wordsTmp = GameRoundsHelper.checkWithBool(words,
                DBController.getInstance().getCurrentPortion(categoryId).size());
        List<Word> words2 = (List<Word>) wordsTmp.obj1;
        Collections.shuffle(words2);
        gameController = new GameController(categoryId, words2, new Handler(), ((Boolean) wordsTmp.obj2).booleanValue());
        // Only normal games register with VocabularySync.
        VocabularySync.updateAfterGames(gameController, getContext());
        initBaseGameControllerListeners();
        initGameControllerListeners(false);
        indicatorsView.setData(gameController.getIndicators());
        // refresh moves the position from -1 to 0, so this call starts the first round.
        gameController.refresh();
    }

    private void initBaseGameControllerListeners() {
        timerScoresView.setGameController(gameController);
    }

    /**
     * Every listener here must be set before refresh(), which calls nextWordSelectListener and
     * retryCountChangeListener directly.
     */
    private void initGameControllerListeners(final boolean champGame) {
        getContext();
        // For each new word, the correct spelling goes into tvTrueText but stays hidden, and the
        // translations become the prompt. The input is cleared and re-enabled, and answered is
        // reset so the new word can be judged.
        gameController.setNextWordSelectListener(new ICommand<Word>() {
            @Override
            public void exec(Word word) {
                tvTrueText.setText(word.getWord());
                answered = false;
                tvTrueText.setVisibility(View.GONE);
                tvBaseText.setText(Utils.makeFullTranslate(gameController.getCurrentTranslate2()));
                // getResources needs an attached activity, so the white color is set only when
                // there is one.
                if (getActivity() != null)
                    etAnswer.setTextColor(getResources().getColor(R.color.white));
                etAnswer.setText("");
                hideAnswer(false);
            }
        });
        gameController.setRetryCountChangeListener(new ICommand<Integer>() {
            @Override
            public void exec(final Integer count) {
                // Count 3 starts a round, so the retry text is set at once. A lower count first
                // marks the answer with app_color_20; after 500 ms, 0 clears the retry text, and
                // any other count shows the tries left, empties the field and restores white. For
                // example, a first wrong try reports 2, and 500 ms later retry_2 appears.
                if (count != 3) {
                    etAnswer.setTextColor(getResources().getColor(R.color.app_color_20));
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (count == 0) {
                                tvRetryCount.setText("");
                                etAnswer.setTextColor(getResources().getColor(R.color.app_color_20));
                            } else {
                                tvRetryCount.setText(getRetryText(count));
                                etAnswer.setText("");
                                etAnswer.setTextColor(getResources().getColor(R.color.white));
                            }
                        }
                    }, 500);
                } else tvRetryCount.setText(getRetryText(count));
            }
        });
        gameController.setRoundCompleteListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean isRight) {
                // The word is spoken after every round, won or lost, so the player hears the
                // correct form.
                play(gameController.getWord());

                if (isRight) {
                    etAnswer.setTextColor(getResources().getColor(R.color.app_color_21));
                    answered = true;
                    // A right answer moves on by itself: a posted runnable schedules refresh 1000
                    // ms later. Meanwhile the word stays on screen in app_color_21, and answered
                    // blocks another submit.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gameController.refresh();
                                }
                            }, 1000);
                        }
                    });
                } else {
                    // A lost round waits for the player: the true word is shown, input is
                    // disabled, and btNextWord must be pressed to continue.
                    etAnswer.setTextColor(getResources().getColor(R.color.app_color_20));
                    tvTrueText.setVisibility(View.VISIBLE);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboard(etAnswer);
                            hideAnswer(true);
                            btNextWord.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        btNextWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(etAnswer);
                btNextWord.setVisibility(View.GONE);
                // refresh re-enables etAnswer through nextWordSelectListener; after the last word
                // it finishes the game instead.
                gameController.refresh();
            }
        });
        gameController.setFinishListener(new ICommand<Map<Integer, Integer>>() {
            @Override
            public void exec(Map<Integer, Integer> scores) {
                // Only normal games run finishIfNotChamp; championship results go through the
                // champ listener registered below.
                if (!champGame) {
                    finishIfNotChamp(gameController, scores, GameSayFragment.this, isStudent());
                }
            }
        });

        // Exactly one score path is set: the normal game score listener, or the champ listener
        // tied to champID and listID.
        if (!champGame) {
            gameController.setGameScoreListener(getGameScoreListenerNotChamp());
        } else {
            gameController.setChampListener(getGameScoreChampListener(champID, listID));
        }
    }

    /**
     * true disables the input and colors it app_color_20; false enables it and sets it white.
     */
    private void hideAnswer(boolean isHide) {
        if (isHide) {
            etAnswer.setEnabled(false);
            etAnswer.setTextColor(getResources().getColor(R.color.app_color_20));
        } else {
            etAnswer.setEnabled(true);
            etAnswer.setTextColor(getResources().getColor(R.color.white));
        }
    }


    private String getRetryText(int count) {
        // 3 and 2 have their own strings; any other count, including 1, gets retry_1. The retry
        // listener never sends 0 here, because it clears the text instead.
        if (count == 3)
            return getResources().getString(R.string.retry_3);
        else if (count == 2)
            return getResources().getString(R.string.retry_2);
        return getResources().getString(R.string.retry_1);
    }


    /**
     * Runs the rounds: refresh advances to the next word, check judges a typed answer, and
     * interrupt gives up the current word. It reports to the fragment through the three listeners
     * below and those inherited from BaseGameController.
     */
    private class GameController extends BaseGameController {
        /**
         * Starts at -1 so that the first refresh lands on index 0.
         */
        private int currentPosition = -1;
        /**
         * Tries left for the current word: set to 3 by refresh and lowered by one for each wrong
         * answer.
         */
        private int currentRetryCount;
        private Word currentWord;
        private Translate currentTranslate;
        private List<Translate> currentTranslates;

        private ICommand<Word> nextWordSelectListener;
        private ICommand<Integer> retryCountChangeListener;
        private ICommand<Boolean> roundCompleteListener;

        public GameController(int listId, List<Word> words, Handler uiHandler, boolean champGame) {
            super(listId, words, uiHandler, champGame);
        }

        public GameController(int listId, List<Word> words, Handler uiHandler, boolean isPart, boolean isNew) {
            super(listId, words, uiHandler, isPart, isNew);
        }

        @Override
        public int getGameType() {
            return 6;
        }

        public void refresh() {
            currentPosition++;
            // Once every indicator has been used, the game ends instead of starting a round;
            // words.get below relies on words having at least as many entries as indicators.
            if (currentPosition == indicators.size()) {
                finishGame();
                return;
            }
            currentIndicator = indicators.get(currentPosition);
            currentIndicator.setState(102);

            // Order matters: the word is chosen before calcAndStartTimer reads its length, and the
            // translations are loaded before nextWordSelectListener shows them.
            currentRetryCount = 3;
            currentWord = words.get(currentPosition);

            calcAndStartTimer();

            currentTranslate = DBController.getInstance().getTranslate(currentWord.getId());
            currentTranslates = DBController.getInstance().getTranslates(currentWord.getId());
            nextWordSelectListener.exec(currentWord);
            retryCountChangeListener.exec(currentRetryCount);
        }

        // Longer words get more time for the round
        private void calcAndStartTimer() {
            // Words of up to 5 letters get 25 s; longer ones get 32 s plus 2 s per letter over 5.
            // So 6 letters gives 34 s and 10 letters gives 42 s, passed to startTimer in
            // milliseconds.
            int roundTime = 25;
            int length = currentWord.getWord().length();
            if (length <= 5) {
                roundTime = 25;
            } else {
                roundTime = 32 + (length - 5) * 2;
            }
            startTimer(roundTime * 1000);
        }

        /**
         * Ends the round as lost without any wrong answer: the round stops, a lost round is
         * reported, then a retry count of 0.
         */
        public void interrupt() {
            timeOver(true);
            roundCompleteListener.exec(false);
            retryCountChangeListener.exec(0);
        }

        public void check(String word) {
            // Both sides are lowercased, so "Apple" matches "apple"; surrounding spaces are not
            // trimmed.
            if (word.toLowerCase().equals(currentWord.getWord().toLowerCase())) {
                // A right answer passes the ids of all the word's translations, together with the
                // word's id, to rightIndicator2 before the UI is told.
                rightIndicator2(getTranslatesIds(), currentWord.getId());
                roundCompleteListener.exec(true);
            } else {
                // Example with 3 tries: two wrong answers report 2 and then 1. The third reaches
                // 0, which stops the round, reports it lost and then reports 0.
                currentRetryCount--;
                if (currentRetryCount == 0) {
                    timeOver(true);
                    roundCompleteListener.exec(false);
                    retryCountChangeListener.exec(currentRetryCount);
                } else retryCountChangeListener.exec(currentRetryCount);
            }
        }

        /**
         * Collects the ids of currentTranslates in list order.
         */
        private List<Integer> getTranslatesIds() {
            List<Integer> ids = new ArrayList<>();
            List<Translate> list = getCurrentTranslate2();
            for (int i = 0; i < list.size(); i++) {
                ids.add(list.get(i).getId());
            }
            return ids;
        }

        public Translate getCurrentTranslate() {
            return currentTranslate;
        }

        public List<Translate> getCurrentTranslate2() {
            return currentTranslates;
        }

        public String getWord() {
            return currentWord.getWord();
        }

        public void setNextWordSelectListener(ICommand<Word> nextWordSelectListener) {
            this.nextWordSelectListener = nextWordSelectListener;
        }

        public void setRetryCountChangeListener(ICommand<Integer> retryCountChangeListener) {
            this.retryCountChangeListener = retryCountChangeListener;
        }

        public void setRoundCompleteListener(ICommand<Boolean> roundCompleteListener) {
            this.roundCompleteListener = roundCompleteListener;
        }
    }
}
