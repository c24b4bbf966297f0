/*
 * A word-building game screen: it shows the translations of a word and the player rebuilds the
 * word by tapping its shuffled letters. onCreateView binds the views and listeners, then
 * setContent builds a GameController from either the current word list's words or the championship
 * words passed in arguments, and starts the first round with refresh. Each round, refresh picks
 * the next word, makes letter tiles and notifies listeners that redraw the views. Each tap goes
 * through edit and check, and the collect listener then speaks the word and either moves on after
 * one second or shows the right word and a next button.
 */
package su.priritia.linguacloud.fragments.games;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import su.priritia.linguacloud.model.collect.Letter;
import su.priritia.linguacloud.view.ToolbarView;
import su.priritia.linguacloud.view.game.CollectEditFieldView;
import su.priritia.linguacloud.view.game.GameIndicatorsView;
import su.priritia.linguacloud.view.game.GameKeyboardView;
import su.priritia.linguacloud.view.game.GameTimerScoresView;

public class GameCollectFragment extends BaseGameFragment {
    private final static String TAG = "GameCollectFragment";

    /**
     * Read from the arguments in onCreate; words and listID are used only on the championship
     * path, while the regular path takes its list id from Controller.
     */
    private boolean champGame;
    private String words;
    private int listID;
    private int champID;

    private TextToSpeech TTS;

    private ToolbarView toolbar;
    private TextView tvBaseText;
    private TextView tvTrueText;
    private TextView btNextWord;
    private GameKeyboardView keyboardView;
    private GameIndicatorsView indicatorsView;
    private GameTimerScoresView timerScoresView;
    private CollectEditFieldView editFieldView;

    private GameController gameController;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built it;
     * onDestroyView clears its pending delayed refresh.
     */
    private Handler uiHandler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null here; a missing key gives the Bundle default of false,
        // null or 0.
        champGame = getArguments().getBoolean("CHAMP_GAME");
        words = getArguments().getString("CHAMP_WORDS");
        listID = getArguments().getInt("wordlist_id");
        champID = getArguments().getInt("CHAMP_ID");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GAME_COLLECT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_collect2, container, false);

        // TTS is set first because the collect listener speaks through it, and setContent runs
        // last because its first refresh fires listeners that write into the views bound by
        // setViews.
        setTTS();

        setViews(view);
        setToolbar();
        setListeners();

        setContent();

        return view;
    }

    private void setTTS() {
        TTS = Controller.getInstance().getTTS();
        // The TTS engine is shared through Controller, so this switches that shared instance to
        // English each time the view is created.
        TTS.setLanguage(new Locale(Consts.Lang.EN.getLocale()));
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        btNextWord = (TextView) view.findViewById(R.id.btNextWord);
        tvBaseText = (TextView) view.findViewById(R.id.tvBaseText);
        tvTrueText = (TextView) view.findViewById(R.id.tvTrueText);
        editFieldView = (CollectEditFieldView) view.findViewById(R.id.editFieldView);
        keyboardView = (GameKeyboardView) view.findViewById(R.id.keyboardView);
        indicatorsView = (GameIndicatorsView) view.findViewById(R.id.indicatorsView);
        timerScoresView = (GameTimerScoresView) view.findViewById(R.id.timerScoresView);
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
     * Called with true when a round's letters arrive and with false once an answer is judged, so
     * hints are offered only while a word is being built.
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
                // This button is shown only after a wrong answer, so tapping it is the manual way
                // to advance.
                gameController.refresh();
            }
        });

        editFieldView.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameController.deleteLast();
            }
        });

        keyboardView.setLetterClickListener(new ICommand<Letter>() {
            @Override
            public void exec(Letter letter) {
                // Tiles already in the edit field are ignored, so one tile cannot be used twice;
                // deleteLast clears the flag to make it tappable again.
                if (!letter.isSelected) {
                    letter.setSelected(true);
                    gameController.edit(letter);
                }
            }
        });
    }

    private void setContent() {
        // Regular games take words for the current word list from the database; championship games
        // parse the word string from the arguments.
        if (!champGame) {
            setWords(Controller.getInstance().getWordList().getId(),
                    DBController.getInstance().getWordsForGameByGameType(Controller.getInstance()
                            .getWordList().getId()));
        } else {
            setChampWords();
        }
    }

    private void setChampWords() {
        List<String> wordStrings = Utils.getWordsFromWords(words);
        final List<Word> wordsByStrings = DBController.getInstance()
                .getWordsByStrings(wordStrings, listID);

        // The controller gets true for its champ flag and false for splitWords, and no
        // VocabularySync hook is attached in this mode.
        Collections.shuffle(wordsByStrings);
        gameController = new GameController(listID, wordsByStrings, new Handler(), true, false);
        initBaseGameControllerListeners();
        initGameControllerListeners(true);
        indicatorsView.setData(gameController.getIndicators());
        gameController.refresh();
    }

    private void showHint() {
        gameController.showHint();
    }

    @SuppressWarnings("unchecked")
    private void setWords(int listID, List<Word> words) {
        // checkWithBool gets the words and the size of the list's current portion, and returns a
        // Container2 whose obj1 is used as the word list and whose obj2 becomes the controller's
        // fourth constructor argument.
        Container2 words2 = GameRoundsHelper
                .checkWithBool(words, DBController.getInstance().getCurrentPortion(listID).size());
        List<Word> wordsForGame = (List<Word>) words2.obj1;
        Collections.shuffle(wordsForGame);

        gameController = new GameController(listID, wordsForGame, new Handler(), (Boolean) words2.obj2);
        VocabularySync.updateAfterGames(gameController, getContext());
        initBaseGameControllerListeners();
        initGameControllerListeners(false);
        indicatorsView.setData(gameController.getIndicators());
        gameController.refresh();
    }

    private void initBaseGameControllerListeners() {
        timerScoresView.setGameController(gameController);
    }

    /**
     * The parameter hides the field of the same name; in championship mode the finish listener
     * does nothing and results go through the champ listener.
     */
    private void initGameControllerListeners(final boolean champGame) {
        gameController.setFinishListener(new ICommand<Map<Integer, Integer>>() {
            @Override
            public void exec(Map<Integer, Integer> map) {
                if (!champGame) {
                    finishIfNotChamp(gameController, map, GameCollectFragment.this, isStudent());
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
            public void exec(Word word) {
                // Resets the screen for a new word: the right word is loaded into tvTrueText but
                // stays hidden until a wrong answer, and the prompt lists all of the word's
                // translations.
                btNextWord.setVisibility(View.GONE);
                tvTrueText.setText(word.getWord());
                tvTrueText.setVisibility(View.GONE);
                tvBaseText.setText(Utils.makeFullTranslate(gameController.getCurrentTranslate2()));
                editFieldView.clear();
                editFieldView.setDefaultState();
            }
        });

        gameController.setNextLettersSelectListener(new ICommand<List<Letter>>() {
            @Override
            public void exec(List<Letter> nextLetters) {
                keyboardView.setClickable(true);
                showHintButton(true);
                editFieldView.setClickable(true);
                keyboardView.setData(nextLetters);
            }
        });

        gameController.setEditListener(new ICommand<List<Letter>>() {
            @Override
            public void exec(List<Letter> selectedLetters) {
                editFieldView.setData(selectedLetters);
            }
        });

        gameController.setCollectListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean result) {
                // The word is spoken on both outcomes; QUEUE_FLUSH cuts off any speech still
                // playing.
                play(gameController.getWord());

                // Input is locked on both outcomes so no more letters can reach check for this
                // word.
                if (result) {
                    editFieldView.setRightState();
                    showHintButton(false);
                    keyboardView.setClickable(false);
                    editFieldView.setClickable(false);
                    // After a right answer the next round starts on its own after 1000 ms.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gameController.refresh();
                        }
                    }, 1000L);
                } else {
                    showHintButton(false);
                    keyboardView.setClickable(false);
                    editFieldView.setClickable(false);

                    editFieldView.setErrorState();
                    tvTrueText.setVisibility(View.VISIBLE);
                    btNextWord.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback, so a queued refresh cannot run against a
        // destroyed view.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void play(String s) {
        TTS.speak(s, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Holds the per-round state: the position in words, the current word and its letter tiles, and
     * the tiles tapped so far, in order.
     */
    private class GameController extends BaseGameController {
        /**
         * Starts at -1 so the first refresh moves to index 0.
         */
        private int currentPosition = -1;
        private Word currentWord;
        private Translate currentTranslate;
        private List<Letter> currentLetters = new ArrayList<>();
        private List<Letter> editedLetters = new ArrayList<>();

        private ICommand<Word> nextWordSelectListener;
        private ICommand<List<Letter>> nextLettersSelectListener;
        private ICommand<List<Letter>> editListener;
        private ICommand<Boolean> collectListener;

        public GameController(int listID, List<Word> words, Handler uiHandler, boolean champGame) {
            super(listID, words, uiHandler, champGame);
        }

        public GameController(int listID, List<Word> words, Handler uiHandler,
                              boolean champGame, boolean splitWords) {
            super(listID, words, uiHandler, champGame, splitWords);
        }

        @Override
        public int getGameType() {
            return 4;
        }

        /**
         * Each character becomes its own tile, so repeated letters give separate tiles: "book"
         * gives b, o, o, k in shuffled order.
         */
        private void generateLetters(Word word) {
            currentLetters.clear();
            String w = word.getWord();

            for (int i = 0; i < w.length(); i++) {
                String val = w.substring(i, i + 1);
                Letter letter = new Letter(val);
                currentLetters.add(letter);
            }

            Collections.shuffle(currentLetters);
        }

        public void refresh() {
            currentPosition++;

            // Once the position passes the last indicator the game ends and no new word is loaded.
            if (currentPosition >= indicators.size()) {
                finishGame();
                return;
            }

            editedLetters.clear();
            currentIndicator = indicators.get(currentPosition);
            currentIndicator.setState(102);

            currentWord = words.get(currentPosition);
            generateLetters(currentWord);
            // The limit is in seconds and startTimer gets milliseconds: a 4-letter word gets 25 s,
            // i.e. 25000, and an 8-letter word gets 25 + (8 - 5) * 2 = 31 s, i.e. 31000.
            startTimer(getCurrentMaximumTime2() * 1000);

            // The word listener runs before the letters listener, so the field is cleared before
            // the new tiles appear.
            nextWordSelectListener.exec(currentWord);
            currentTranslate = DBController.getInstance().getTranslate(currentWord.getId());
            nextLettersSelectListener.exec(currentLetters);
        }

        private int getCurrentMaximumTime() {
            return currentLetters.size() * 4;
        }

        /**
         * Words of up to five letters get a flat 25 seconds; each letter beyond five adds 2
         * seconds.
         */
        private int getCurrentMaximumTime2() {
            if (currentLetters.size() <= 5) {
                return 25;
            } else {
                return 25 + (currentLetters.size() - 5) * 2;
            }

        }

        public void check(List<Letter> letters) {
            // Nothing is judged until as many letters are placed as the word has: for "cat" the
            // first two taps only fill the field and the third triggers the comparison.
            if (letters.size() < currentWord.getWord().length()) return;

            StringBuffer buff = new StringBuffer();

            for (Letter letter: letters) {
                buff.append(letter.text);
            }

            // Only the text of the tiles is compared, so two tiles with the same letter can be
            // used in either order.
            if (buff.toString().equals(currentWord.getWord())) {

                rightIndicator2(getTranslatesIds(), currentWord.getId());
                collectListener.exec(true);
            } else {
                // A wrong word ends the round's timer and marks the indicator as an error before
                // the view is told.
                timeOver(true);

                if (currentIndicator != null) {
                    errorIndicator();
                }

                collectListener.exec(false);
            }
        }

        public void deleteLast() {
            // Deleting from an empty field does nothing.
            if (editedLetters.size() == 0) return;

            Letter letter = editedLetters.get(editedLetters.size() - 1);
            // The tile is unselected first so the keyboard listener will accept it again.
            letter.setSelected(false);
            editedLetters.remove(editedLetters.size() - 1);

            editListener.exec(editedLetters);
        }

        public void edit(Letter letter) {
            letter.setSelected(true);
            editedLetters.add(letter);
            editListener.exec(editedLetters);
            // The field is updated before check, so the last letter is visible when the result is
            // shown.
            check(editedLetters);
        }

        /**
         * Asking for a hint counts the round as failed (timer stopped, error indicator), then
         * points to the next right letter. With nothing placed, the first letter's tile shakes;
         * with a right prefix, the tile after it shakes; with a wrong prefix, checkForDelete
         * removes the last letter and runs showHint again. For "cat" with "cx" placed, x is
         * removed, "c" matches, and an unselected "a" tile shakes. Each repeated pass also repeats
         * the timeOver and errorIndicator calls.
         */
        public void showHint() {
            timeOver(true);

            if (currentIndicator != null) {
                errorIndicator();
            }

            if (editedLetters.size() == 0) {
                shake(0);
            } else {
                StringBuffer buff = new StringBuffer();

                for (Letter letter: editedLetters) {
                    buff.append(letter.text);
                }

                String s = buff.toString();

                if (s.equals(currentWord.getWord().substring(0, s.length()))) {
                    shake(s.length());
                } else {
                    checkForDelete();
                }
            }
        }

        public String getWord() {
            return currentWord.getWord();
        }

        /**
         * Each call queries the database again rather than returning currentTranslate.
         */
        public Translate getCurrentTranslate() {
            return DBController.getInstance().getTranslate(currentWord.getId());
        }

        public List<Translate> getCurrentTranslate2() {
            return DBController.getInstance().getTranslates(currentWord.getId());
        }

        /**
         * Collects the ids of all of the word's translations, which rightIndicator2 takes together
         * with the word id.
         */
        private List<Integer> getTranslatesIds() {
            List<Integer> ids = new ArrayList<>();
            List<Translate> translates = getCurrentTranslate2();

            for (int i = 0; i < translates.size(); i++) {
                ids.add(translates.get(i).getId());
            }

            return ids;
        }

        private void checkForDelete() {
            deleteLast();
            showHint();
        }

        private void shake(int pos) {
            // The character at pos is the one the player should place next.
            String s = currentWord.getWord().substring(pos, pos + 1);

            // Only the first unselected tile with that letter shakes, so with repeated letters
            // just one tile moves.
            for (Letter letter: currentLetters) {
                if (!letter.isSelected && letter.text.equals(s)) {
                    letter.shake();
                    return;
                }
            }
        }

        //region GETTERS
        public List<Letter> getEditedLetters() {
            // Returns the list itself, so the caller sees later edits and deletions.
            return editedLetters;
        }
        //endregion

        //region SETTERS
        public void setEditListener(ICommand<List<Letter>> editListener) {
            // refresh, edit, deleteLast and check call the four listeners without a null check, so
            // all of them must be set before the first refresh.
            this.editListener = editListener;
        }

        public void setNextWordSelectListener(ICommand<Word> nextWordSelectListener) {
            this.nextWordSelectListener = nextWordSelectListener;
        }

        public void setNextLettersSelectListener(ICommand<List<Letter>> nextLettersSelectListener) {
            this.nextLettersSelectListener = nextLettersSelectListener;
        }

        public void setCollectListener(ICommand<Boolean> collectListener) {
            this.collectListener = collectListener;
        }
        //endregion
    }
}
