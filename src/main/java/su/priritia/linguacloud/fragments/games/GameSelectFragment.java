/*
 * Runs a pick-the-translation game: a word is shown and the player taps one of the offered
 * translations in a SelectTranslateView. The round logic lives in GameSelectController, while this
 * fragment builds the word list, creates the controller and wires its callbacks to views. Those
 * callbacks set the current word text and the variant list, show or hide a lock overlay, speak
 * words, and handle the finish and score reports. Content is built directly in onCreateView, so
 * the controller exists before the view is returned.
 */
package su.priritia.linguacloud.fragments.games;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.game.GameSelectController;
import su.priritia.linguacloud.helper.GameRoundsHelper;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.VocabularySync;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.couple.CoupleItem;
import su.priritia.linguacloud.model.couple.CoupleTranslate;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.game.GameIndicatorsView;
import su.priritia.linguacloud.view.game.GameTimerScoresView;
import su.priritia.linguacloud.view.game.SelectTranslateView;

public class GameSelectFragment extends BaseGameFragment {
    private static final String TAG = GameSelectFragment.class.toString();
    private TextToSpeech TTS;

    private GameSelectController gameController;
    private boolean champGame;
    private int listID;
    private int champID;
    private int trueListId;

    private Button btBack;
    private Button btHint;
    private TextView tvCurrentWord;
    private FrameLayout frameLock;

    private SelectTranslateView selectTranslateView;
    private GameIndicatorsView indicatorsView;
    private GameTimerScoresView timerScoresView;
    private String words;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        champGame = getArguments().getBoolean("CHAMP_GAME");
        words = getArguments().getString("CHAMP_WORDS");
        listID = getArguments().getInt("wordlist_id");
        champID = getArguments().getInt("CHAMP_ID");
        // CHAMP_WORDLIST_ID is optional; when it is absent or 0, getListIdSafe falls back to
        // listID.
        trueListId = getArguments().getInt("CHAMP_WORDLIST_ID");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GAME_SELECT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_select, container, false);

        // The shared TTS engine; its language is set in play before each utterance rather than
        // here.
        TTS = Controller.getInstance().getTTS();

        setViews(v);
        setListeners();
        setContent();
        return v;
    }

    private void setViews(View v) {
        btBack = (Button) v.findViewById(R.id.btBack);
        btHint = (Button) v.findViewById(R.id.btHint);
        selectTranslateView = (SelectTranslateView) v.findViewById(R.id.selectTranslateView);
        tvCurrentWord = (TextView) v.findViewById(R.id.tvCurrentWord);
        indicatorsView = (GameIndicatorsView) v.findViewById(R.id.indicatorsView);
        timerScoresView = (GameTimerScoresView) v.findViewById(R.id.timerScoresView);
        frameLock = (FrameLayout) v.findViewById(R.id.frameLock);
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

        selectTranslateView.setItemClickListener(new ICommand<CoupleTranslate>() {
            @Override
            public void exec(CoupleTranslate translate) {
                // Each tapped variant goes straight to the controller, which judges it.
                gameController.check(translate);
            }
        });
    }

    private void showHint() {
        gameController.showHint();
    }

    private void setContent() {
        if (!champGame) {
            setWords(Controller.getInstance().getWordList().getId(),
                    DBController.getInstance(197).getWordsForGameByGameType(Controller.getInstance().getWordList().getId()));
        } else {
            setChampWords();
        }
    }

    private int getListIdSafe() {
        // Example: trueListId 0 with listID 12 gives 12, while trueListId 7 gives 7.
        return trueListId != 0 ? trueListId : listID;
    }

    private void setChampWords() {
        List<String> wordsStrings = Utils.getWordsFromWords(this.words);
        // Words are looked up in listID, but the controller gets getListIdSafe() as its list id;
        // the champ score listener below still uses listID.
        List<Word> words = DBController.getInstance(198).getWordsByStrings(wordsStrings, listID);
        Collections.shuffle(words);
        // The trailing true, false are the extra flags of the championship constructor; the normal
        // path uses the four-flag form with the flag from checkWithBool.
        gameController = new GameSelectController(getListIdSafe(), false, words, new Handler(), true, false);
        initGameControllerListeners(true);
        initBaseGameControllerListeners();
        indicatorsView.setData(gameController.getIndicators());
        gameController.refresh();
    }

    private void setWords(int categoryId, List<Word> words) {
        // checkWithBool returns a Container2 whose obj1 holds the words to play and whose obj2
        // holds the flag passed as the controller's last argument.
        Container2 wordsTmp = GameRoundsHelper.checkWithBool(words,
                DBController.getInstance(199).getCurrentPortion(categoryId).size());
        List<Word> words2 = (List<Word>) wordsTmp.obj1;
        Collections.shuffle(words2);
        gameController = new GameSelectController(categoryId, false, words2, new Handler(), ((Boolean) wordsTmp.obj2).booleanValue());
        // Only normal games register with VocabularySync.
        VocabularySync.updateAfterGames(gameController, getContext());
        initGameControllerListeners(false);
        initBaseGameControllerListeners();
        indicatorsView.setData(gameController.getIndicators());
        // Listeners are registered above, so the controller can call them as this first round
        // starts.
        gameController.refresh();
    }

    private List<Word> make10RoundsWith1Word(List<Word> nonRepeatedWords) {
        // Builds a 10-round list that repeats the first word; the input needs at least one word,
        // or get(0) throws IndexOutOfBoundsException.
        List<Word> list = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            list.add(nonRepeatedWords.get(0));
        return list;

    }

    private void initGameControllerListeners(final boolean champGame) {
        gameController.setLockListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean aBoolean) {
                // true covers the game with frameLock and false hides it; the start-timer listener
                // below also hides it.
                frameLock.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            }
        });
        gameController.setNextWordSelectListener(new ICommand<CoupleItem>() {
            @Override
            public void exec(CoupleItem item) {
                String word = item.text;
                tvCurrentWord.setText(word);
            }
        });
        gameController.setNextVariantsSelectListener(new ICommand<List<CoupleTranslate>>() {
            @Override
            public void exec(final List<CoupleTranslate> obj) {
                // Each new set of variants replaces the data in selectTranslateView.
                selectTranslateView.setData(obj);
            }
        });
        gameController.setFinishListener(new ICommand<Map<Integer, Integer>>() {
            @Override
            public void exec(Map<Integer, Integer> scores) {
                // Only normal games run finishIfNotChamp; championship scores go through the champ
                // listener.
                if (!champGame) {
                    finishIfNotChamp(gameController, scores, GameSelectFragment.this, isStudent());
                }
            }
        });

        // Exactly one score path is registered, chosen by the same champGame flag.
        if (!champGame) {
            gameController.setGameScoreListener(getGameScoreListenerNotChamp());
        } else {
            gameController.setChampListener(getGameScoreChampListener(champID, listID));
        }

        gameController.setTtsListener(new ICommand<String>() {
            @Override
            public void exec(String word) {
                play(word);
            }
        });
        gameController.setStartTimerListener(new ICommand<Void>() {
            @Override
            public void exec(Void obj) {
                frameLock.setVisibility(View.GONE);
            }
        });
    }

    private void play(String text) {
        // The language is reset to English before each utterance, and QUEUE_FLUSH cuts off any
        // speech still playing.
        TTS.setLanguage(new Locale("en"));
        TTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    private void initBaseGameControllerListeners() {
        timerScoresView.setGameController(gameController);
    }
}
