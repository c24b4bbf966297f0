/*
 * Runs a word-completion game screen: each round shows a word's translations, hides some of its
 * letters, and offers a keyboard of those letters mixed with random ones. onCreate reads the
 * arguments, and onCreateView builds the views and an inner GameController from either the word
 * list's game words or a set of championship words, wires listeners and calls refresh to start the
 * first round. refresh picks the next word, chooses the hidden positions, starts the timer and
 * tells the fragment through the next-word and next-letters listeners. The text view's finish
 * callback sends the typed word to check, whose verdict comes back through the complete listener.
 * After the last round refresh calls finishGame.
 */
package su.priritia.linguacloud.fragments.games;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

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
import su.priritia.linguacloud.model.collect.Letter;
import su.priritia.linguacloud.view.ToolbarView;
import su.priritia.linguacloud.view.game.BackgGameCompleteTextView;
import su.priritia.linguacloud.view.game.GameCompleteTextView;
import su.priritia.linguacloud.view.game.GameIndicatorsView;
import su.priritia.linguacloud.view.game.GameKeyboardView;
import su.priritia.linguacloud.view.game.GameTimerScoresView;

public class GameCompleteFragment extends BaseGameFragment {
    private static final String TAG = GameCompleteFragment.class.toString();

    private ToolbarView toolbar;
    private TextView btNextWord;
    private GameKeyboardView keyboardView;
    private TextView word;
    private TextView tvTrueText;
    private GameCompleteTextView gameCompleteTextView;
    private BackgGameCompleteTextView backgGameComplete;
    private GameIndicatorsView indicatorsView;
    private GameTimerScoresView timerScoresView;

    private GameController gameController;
    /**
     * Posts the delayed advance after a correct answer. onDestroyView clears its callbacks so a
     * pending refresh cannot run once the views are gone.
     */
    private Handler uiHandler = new Handler();
    private TextToSpeech TTS;
    /**
     * Chooses between championship words parsed from the words string and the current word list.
     * champID and listID are passed to the championship score listener.
     */
    private boolean champGame;
    private String words;
    private int listID;
    private int champID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields the Bundle default: false, null or 0.
        champGame = getArguments().getBoolean("CHAMP_GAME");
        words = getArguments().getString("CHAMP_WORDS");
        listID = getArguments().getInt("wordlist_id");
        champID = getArguments().getInt("CHAMP_ID");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GAME_COMPLETE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_complete2, container, false);
        // The shared engine is kept so the complete listener can speak each answer.
        TTS = Controller.getInstance().getTTS();

        // Views are bound first because the later steps use them. setContent runs last because it
        // creates gameController and calls refresh, which immediately drives the listeners
        // installed on those views.
        setViews(view);
        setToolbar();
        setListeners();
        setContent();

        return view;
    }

    @Override
    public void onDestroyView() {
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        btNextWord = (TextView) view.findViewById(R.id.btNextWord);
        gameCompleteTextView = (GameCompleteTextView) view.findViewById(R.id.gameCompleteTextView);
        backgGameComplete = (BackgGameCompleteTextView) view.findViewById(R.id.backgGameComplete);
        tvTrueText = (TextView) view.findViewById(R.id.tvTrueText);
        keyboardView = (GameKeyboardView) view.findViewById(R.id.keyboardView);
        indicatorsView = (GameIndicatorsView) view.findViewById(R.id.indicatorsView);
        timerScoresView = (GameTimerScoresView) view.findViewById(R.id.timerScoresView);
        word = (TextView) view.findViewById(R.id.word);
    }

    private void setToolbar() {
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                back();
            }
        });
    }

    /**
     * Showing the hint works by installing the click listener on the toolbar. The button is
     * offered each time a round's letters arrive and hidden once the round is answered.
     */
    private void showHintButton(boolean show) {
        if (show) {
            toolbar.setHintListener(new ToolbarView.ToolbarListener() {
                @Override
                public void onClick() {
                    showHint();
                }
            });
        } else {
            toolbar.hideHintButton();
        }
    }

    private void setListeners() {
        btNextWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances manually after a wrong answer. The complete listener shows this button
                // only in that case.
                gameController.refresh();
            }
        });

        // A first click marks the letter and hands it to the text view to fill a gap. Clicking an
        // already selected letter only clears its flag and does not edit the text.
        keyboardView.setLetterClickListener(new ICommand<Letter>() {
            @Override
            public void exec(Letter data) {
                Log.v(TAG, "LetterClickListener: data.isSelected = " + data.isSelected);
                if (!data.isSelected) {
                    data.setSelected(true);
                    gameCompleteTextView.edit(data);
                } else {
                    data.setSelected(false);
                }
            }
        });

        gameCompleteTextView.setFinishListener(new ICommand<String>() {
            @Override
            public void exec(String data) {
                // The text view reports the assembled string, and check compares it with the
                // current word.
                gameController.check(data);
            }
        });
    }

    private void showHint() {
        // The text view supplies a character position in the word. GameController.showHint uses it
        // to find a matching keyboard letter.
        gameCompleteTextView.checkForHint(new ICommand<Integer>() {
            @Override
            public void exec(Integer data) {
                gameController.showHint(data);
            }
        });
    }

    private void setContent() {
        if (!champGame) {
            Controller controller = Controller.getInstance();
            DBController dbController = DBController.getInstance();

            // The list id and its game words both come from the list currently held by Controller.
            setWords(controller.getWordList().getId(), dbController.getWordsForGameByGameType(controller.getWordList().getId()));
        } else {
            setChampWords();
        }
    }

    private void setChampWords() {
        // The raw championship string is split into words, which are looked up in list listID and
        // shuffled so round order varies.
        List<String> champWords = Utils.getWordsFromWords(words);
        DBController dbController = DBController.getInstance();
        List<Word> resultWords = dbController.getWordsByStrings(champWords, listID);
        Collections.shuffle(resultWords);

        // The round count is taken from resultWords as found in the database. No GameRoundsHelper
        // trimming is applied here, unlike setWords.
        gameController = new GameController(listID, resultWords, new Handler(), true, false);

        indicatorsView.setData(gameController.getIndicators());

        initBaseGameControllerListeners();
        initGameControllerListeners(true);

        gameController.refresh();
    }

    private void setWords(final int listID, List<Word> words) {
        DBController bController = DBController.getInstance();

        int currentPortionSize = bController.getCurrentPortion(listID).size();
        // Given the words and the size of the current portion, the helper returns a pair: obj1 is
        // the word list to play and obj2 the limited-rounds flag for the controller.
        Container2 result = GameRoundsHelper.checkWithBool(words, currentPortionSize);

        // Unchecked cast; obj1 must hold a List<Word> or later reads fail with ClassCastException.
        words = (List<Word>) result.obj1;
        Collections.shuffle(words);

        gameController = new GameController(listID, words, new Handler(), (Boolean) result.obj2);
        // Registered before refresh so it is attached before the first round starts.
        VocabularySync.updateAfterGames(gameController, getContext());

        indicatorsView.setData(gameController.getIndicators());

        initBaseGameControllerListeners();
        initGameControllerListeners(false);

        gameController.refresh();
    }

    private void initBaseGameControllerListeners() {
        timerScoresView.setGameController(gameController);
    }

    /**
     * The parameter shadows the field with the same name and decides which score listener is
     * installed.
     */
    private void initGameControllerListeners(final boolean champGame) {
        gameController.setFinishListener(new ICommand<Map<Integer, Integer>>() {
            @Override
            public void exec(Map<Integer, Integer> data) {
                // Championship games do nothing here; their outcome goes through the champ
                // listener set below.
                if (!champGame) {
                    finishIfNotChamp(gameController, data, GameCompleteFragment.this, isStudent());
                }
            }
        });

        if (!champGame) {
            gameController.setGameScoreListener(getGameScoreListenerNotChamp());
        } else {
            gameController.setChampListener(getGameScoreChampListener(champID, listID));
        }

        gameController.setNextWordSelectListener(new ICommand<Word>() {
            @Override
            public void exec(Word data) {
                // tvTrueText is preloaded with the correct spelling but kept hidden until a wrong
                // answer reveals it.
                btNextWord.setVisibility(View.GONE);
                tvTrueText.setText(data.getWord());
                tvTrueText.setVisibility(View.GONE);
                setWord(data);
                gameCompleteTextView.setDefaultState();
                // Both views receive the same live position list, so they mark the same gaps.
                gameCompleteTextView.setData(data, gameController.getCurrentLetterPositions());
                backgGameComplete.setData(data, gameController.getCurrentLetterPositions());
            }
        });

        gameController.setNextLettersSelectListener(new ICommand<List<Letter>>() {
            @Override
            public void exec(List<Letter> data) {
                // The keyboard is made clickable again here because the complete listener disables
                // it when a round ends.
                keyboardView.setData(data);
                keyboardView.setClickable(true);
                showHintButton(true);
            }
        });

        gameController.setCompleteListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean data) {
                TTS.setLanguage(new Locale("en"));
                // QUEUE_FLUSH cuts off any speech still playing from the previous round.
                TTS.speak(gameController.getWord(), TextToSpeech.QUEUE_FLUSH, null);

                if (data) {
                    gameCompleteTextView.setRightState();
                    showHintButton(false);
                    keyboardView.setClickable(false);
                    // A correct answer moves on automatically after 1000 ms. A wrong answer waits
                    // for btNextWord instead.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gameController.refresh();
                        }
                    }, 1000);
                } else {
                    showHintButton(false);
                    keyboardView.setClickable(false);
                    gameCompleteTextView.setErrorState();
                    tvTrueText.setVisibility(View.VISIBLE);
                    btNextWord.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setWord(Word data) {
        DBController controller = DBController.getInstance();
        List<Translate> translates = controller.getTranslates(data.getId());
        // Shuffling varies the order in which translations are shown. With no translations the
        // previous round's text stays in place.
        Collections.shuffle(translates);
        if (translates.size() > 0) {
            word.setText(Utils.makeFullTranslate(translates));
        }
    }

    /**
     * Holds the per-round state: which word is active, the hidden positions and the keyboard
     * letters. It notifies the fragment only through the three listeners, which must be set before
     * refresh is first called.
     */
    private class GameController extends BaseGameController {
        private ICommand<Word> nextWordSelectListener;
        private ICommand<List<Letter>> nextLettersSelectListener;
        private ICommand<Boolean> completeListener;

        /**
         * Starts at -1 so the first refresh moves to index 0.
         */
        private int currentPosition = -1;
        private Word currentWord;
        private List<Letter> currentLetters = new ArrayList<>();
        private List<Integer> currentLetterPositions = new ArrayList<>();
        private Translate currentTranslate;
        private List<Translate> currentTranslates;

        public GameController(int listID, List<Word> words, Handler handler, boolean limitedRoundsGame) {
            super(listID, words, handler, limitedRoundsGame);
        }

        public GameController(int listID, List<Word> words, Handler handler, boolean limitedRoundsGame, boolean accountForChampGame) {
            super(listID, words, handler, true, accountForChampGame);
        }

        public void refresh() {
            currentPosition++;

            // indicators.size() serves as the round count. When the position reaches it, the timer
            // is stopped and zeroed on screen before finishGame runs.
            if (currentPosition == indicators.size()) {
                stopTimer();
                currentTime = 0;
                updateTime();

                finishGame();

            } else {
                currentWord = words.get(currentPosition);
                currentIndicator = indicators.get(currentPosition);
                currentIndicator.setState(102);

                // Both lists accumulate, so they must be cleared before generateLetters adds the
                // new round's entries.
                clearData();
                generateLetters();

                // pad the keyboard with twice as many random letters as there are gaps
                int shouldGenerateLetters = (currentLetterPositions.size() * 2);
                // Example: "apple" hides 2 letters, so 4 random letters are added, giving a 6-key
                // keyboard.
                List<Letter> randomLetters = Utils.generateLettersForKeyboard(shouldGenerateLetters);

                currentLetters.addAll(randomLetters);
                // Shuffling mixes the real letters, which were added first, with the random ones.
                Collections.shuffle(currentLetters);

                // Example: 2 hidden letters give 15 + 3 = 18 seconds, so startTimer receives
                // 18000.
                startTimer(getCurrentMaximumTime2() * 1000);

                DBController controller = DBController.getInstance();
                currentTranslate = controller.getTranslate(currentWord.getId());
                // The translation list is kept so a correct answer can report its ids through
                // rightIndicator2.
                currentTranslates = controller.getTranslates(currentWord.getId());

                nextWordSelectListener.exec(currentWord);
                nextLettersSelectListener.exec(currentLetters);
            }
        }

        /**
         * Picks getLettersCount distinct indices from a pool of every index in the word. It
         * rerolls when the index points at a space and removes each chosen index from the pool, so
         * none repeats. Example: for "apple" the count is 2; picking 3 then 0 adds 'l' and 'a' to
         * the letters and leaves positions sorted as [0, 3].
         */
        private void generateLetters() {
            int shouldGenerateLetters = getLettersCount(currentWord.getWord());
            List<Integer> shouldGenerateLetterPositions = new ArrayList<>();
            char[] word = currentWord.getWord().toCharArray();

            for (int i = 0; i < word.length; i++) {
                shouldGenerateLetterPositions.add(i);
            }

            for(int i = 0; i < shouldGenerateLetters; i++) {
                Random random = new Random();
                int randomPosition = random.nextInt(shouldGenerateLetterPositions.size());
                int randomLetterPosition = shouldGenerateLetterPositions.get(randomPosition);

                // spaces are never hidden
                while (word[randomLetterPosition] == ' ') {
                    randomPosition = random.nextInt(shouldGenerateLetterPositions.size());
                    randomLetterPosition = shouldGenerateLetterPositions.get(randomPosition);
                }

                randomLetterPosition = shouldGenerateLetterPositions.remove(randomPosition);
                currentLetterPositions.add(randomLetterPosition);
                currentLetters.add(new Letter(word[randomLetterPosition]));
            }

            // Positions are sorted for the views, while currentLetters keeps pick order; refresh
            // shuffles that list afterwards.
            Collections.sort(currentLetterPositions);
        }

        /**
         * Maps word length to the number of hidden letters. Example: length 10 falls in 9 to 11
         * and gives 4; lengths of 4 or less give 1.
         */
        private int getLettersCount(String word) {
            int length = word.length();

            if (length <= 4) {
                return 1;
            } else if (length >= 5 && length <= 6) {
                return 2;
            } else if (length >= 7 && length <= 8) {
                return 3;
            } else if (length >= 9 && length <= 11) {
                return 4;
            } else if (length >= 12 && length <= 14) {
                return 5;
            } else if (length >= 15) {
                return 6;
            } else {
                return 1;
            }
        }

        private void randomStart() {
            int wordLength = currentWord.getWord().length();
            int maxStartPosition = wordLength > 4 ? 4 : wordLength;
            int start = new Random().nextInt(maxStartPosition);

            addLetterPosition(start);
        }

        @Override
        public int getGameType() {
            return 5;
        }

        private int getCurrentMaximumTime() {
            return currentLetterPositions.size() * 6;
        }

        /**
         * Allows 15 seconds for one hidden letter plus 3 for each extra one. Example: 6 hidden
         * letters give 15 + 5 * 3 = 30.
         */
        private int getCurrentMaximumTime2() {
            int currentLetterPositionsCount = currentLetterPositions.size();
            int maximumTime = 15;
            if (currentLetterPositionsCount != 1) {
                maximumTime += (currentLetterPositionsCount - 1) * 3;
            }

            return maximumTime;
        }

        private void addLetterPosition(int position) {
            if (position >= currentWord.getWord().length()) {
                return;
            } else {
                String letter = getSymbol(position);

                int currentPosition = position;
                int offset = 1;
                while (letter.equals(" ")) {
                    currentPosition = position + offset;
                    letter = getSymbol(currentPosition);
                    offset++;
                }

                if (letter.equals(letter.replace("\\W", "q"))) {
                    currentLetterPositions.add(currentPosition);
                    currentLetters.add(new Letter(letter));

                    addLetterPosition(position + 4);
                } else {
                    addLetterPosition(position + 1);
                }
            }
        }

        private String getSymbol(int position) {
            // position must be below the word length, or substring throws
            // StringIndexOutOfBoundsException.
            return currentWord.getWord().substring(position, position + 1);
        }

        private void clearData() {
            currentLetters.clear();
            currentLetterPositions.clear();
        }

        public void check(String editedWord) {
            Log.v(TAG, "check: editedText = " + editedWord + ", currentWord.word = " + currentWord.getWord());
            // The comparison ignores case. On a match the fragment is told first, and then the
            // result is recorded with the translation ids and word id. On a mismatch
            // timeOver(true) runs before the fragment is told.
            if (currentWord.getWord().equalsIgnoreCase(editedWord)) {
                completeListener.exec(true);
                rightIndicator2(getTranslatesIds(), currentWord.getId());
            } else {
                timeOver(true);
                completeListener.exec(false);
            }
        }

        public void showHint(int position) {
            // Uses the same timeOver(true) call as a wrong answer before pointing at a letter.
            timeOver(true);
            String symbol = currentWord.getWord().substring(position, position + 1);

            for (Letter letter : currentLetters) {
                // Only the first unselected letter with exactly that text is shaken. If none
                // matches, nothing is shaken.
                if (!letter.isSelected && letter.text.equals(symbol)) {
                    letter.shake();
                    break;
                }
            }
        }

        public String getWord() {
            return currentWord.getWord();
        }

        /**
         * Reads currentTranslates, which refresh loads each round, so it is only valid after a
         * round has started.
         */
        private List<Integer> getTranslatesIds() {
            List<Integer> ids = new ArrayList<>();
            List<Translate> translates = currentTranslates;
            for (int i = 0; i < translates.size(); i++) {
                ids.add(translates.get(i).getId());
            }
            return ids;
        }

        /**
         * Returns the live list, which each refresh clears and refills rather than replacing.
         */
        public List<Integer> getCurrentLetterPositions() {
            return currentLetterPositions;
        }

        public void setNextWordSelectListener(ICommand<Word> nextWordSelectListener) {
            this.nextWordSelectListener = nextWordSelectListener;
        }

        public void setNextLettersSelectListener(ICommand<List<Letter>> nextLettersSelectListener) {
            this.nextLettersSelectListener = nextLettersSelectListener;
        }

        public void setCompleteListener(ICommand<Boolean> completeListener) {
            this.completeListener = completeListener;
        }
    }
}
