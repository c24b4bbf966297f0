/*
 * Runs a listening quiz in which a spoken word must be matched to one of several offered
 * translations. onCreate reads the mode and the championship data from the fragment arguments, and
 * onCreateView then binds views, wires clicks and builds a GameSelectController from either the
 * current word list or the championship word string. The controller drives each round through
 * callbacks. It hands over the next word, which is kept in currentWord, asks for speech through
 * the play button, and fills the answer view. A tapped answer goes back to the controller's check.
 * Listeners are attached to the controller before refresh so the first round's callbacks already
 * reach the views.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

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

public class GameHearFragment extends BaseGameFragment {

    private static final String TAG = GameSelectFragment.class.toString();
    private ImageView btPlayPause;
    private Button btBack;
    private Button btHint;
    private SelectTranslateView selectTranslateView;
    private FrameLayout frameLock;
    private GameIndicatorsView indicatorsView;
    private GameTimerScoresView timerScoresView;
    private boolean champGame;
    private String words;
    private int listID;
    private int champID;
    private GameSelectController gameController;
    /**
     * Shared engine taken from Controller; the play button reuses it for every utterance.
     */
    private TextToSpeech TTS;
    /**
     * Latest word handed over by the next-word listener; the play button speaks its text, so
     * speech always follows the controller's current round.
     */
    private CoupleItem currentWord;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle getters fall back to false, null and 0 when a key is absent, but getArguments()
        // itself must be non-null, so this fragment needs arguments.
        champGame = getArguments().getBoolean("CHAMP_GAME", false);
        words = getArguments().getString("CHAMP_WORDS");
        listID = getArguments().getInt("wordlist_id");
        champID = getArguments().getInt("CHAMP_ID");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GAME_HEAR;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_hear, container, false);
        // Fetched before setListeners, whose play handler uses TTS.
        TTS = Controller.getInstance().getTTS();
        setViews(v);
        setListeners();
        // Runs last because it creates gameController and fills indicatorsView, which setViews
        // must already have bound.
        setContent();
        return v;
    }

    private void setViews(View v) {
        btBack = (Button) v.findViewById(R.id.btBack);
        btHint = (Button) v.findViewById(R.id.btHint);
        selectTranslateView = (SelectTranslateView) v.findViewById(R.id.selectTranslateView);
        btPlayPause = (ImageView) v.findViewById(R.id.btPlayPause);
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

        // The handlers read gameController only when clicked, so it may still be null while they
        // are registered here and is set later by setContent.
        selectTranslateView.setItemClickListener(new ICommand<CoupleTranslate>() {
            @Override
            public void exec(CoupleTranslate param) {
                gameController.check(param);
            }
        });

        btPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language is reset to English before every utterance; QUEUE_FLUSH drops any
                // speech still pending, so repeated taps restart the word instead of queuing it.
                TTS.setLanguage(new Locale("en"));
                TTS.speak(currentWord.text, TextToSpeech.QUEUE_FLUSH, null);
            }
        });
    }

    private void showHint() {
        gameController.showHint();
    }


    private void setContent() {
        // Normal mode takes the list id from Controller's current word list, not from the
        // wordlist_id argument.
        if (!champGame)
            setWords(Controller.getInstance().getWordList().getId(), DBController.getInstance().getWordsForGameByGameType(Controller.getInstance().getWordList().getId()));
        else
            setChampWords();
    }

    private void setChampWords() {
        // The championship word string is split into words, and matching Word rows are looked up
        // within listID.
        List<String> wordsArray = Utils.getWordsFromWords(words);

        List<Word> wordsGame = DBController.getInstance().getWordsByStrings(wordsArray, listID);

        // Shuffled so the round order differs between plays.
        Collections.shuffle(wordsGame);

        gameController = new GameSelectController(listID, true, wordsGame, new Handler(), true, false);


        initGameControllerListeners(true);
        initBaseGameControllerListeners();

        indicatorsView.setData(gameController.getIndicators());

        gameController.refresh();
    }

    private void setWords(int listId, List<Word> words) {
        // Only obj2 of the helper's result is used below, as the controller's last constructor
        // argument; the helper is given the size of the list's current portion.
        Container2 container = GameRoundsHelper.checkWithBool(words, DBController.getInstance().getCurrentPortion(listId).size());
        Collections.shuffle(words);
        gameController = new GameSelectController(listId, true, words, new Handler(), ((Boolean) container.obj2).booleanValue());

        // Vocabulary syncing after games is hooked up only in normal mode, not in setChampWords.
        VocabularySync.updateAfterGames(gameController, getContext());

        initGameControllerListeners(false);
        initBaseGameControllerListeners();

        indicatorsView.setData(gameController.getIndicators());

        gameController.refresh();
    }

    private List<Word> make10RoundsWith1Word(List<Word> words) {
        List<Word> mass = new ArrayList<>();
        for (int i = 0; i < 10; i++) mass.add(words.get(0));
        return mass;
    }

    /**
     * The parameter shadows the field of the same name; setChampWords passes true and setWords
     * passes false.
     */
    private void initGameControllerListeners(final boolean champGame) {
        gameController.setLockListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean param) {
                frameLock.setVisibility(param ? View.VISIBLE : View.GONE);
            }
        });

        gameController.setFinishListener(new ICommand<Map<Integer, Integer>>() {
            @Override
            public void exec(Map<Integer, Integer> param) {
                // In championship mode finishing does nothing here; results go through the champ
                // listener set below.
                if (!champGame) {
                    finishIfNotChamp(gameController, param, GameHearFragment.this, isStudent());
                }
            }
        });

        if (!champGame) {
            gameController.setGameScoreListener(getGameScoreListenerNotChamp());
        } else
            gameController.setChampListener(getGameScoreChampListener(champID, listID));

        gameController.setNextWordSelectListener(new ICommand<CoupleItem>() {
            @Override
            public void exec(CoupleItem param) {
                Log.v(TAG, "exec " + param.text);
                currentWord = param;
            }
        });

        // The spoken text is ignored, and the play button's click is reused, so automatic speech
        // and manual replay both say currentWord with the same language setting.
        gameController.setTtsListener(new ICommand<String>() {
            @Override
            public void exec(String text) {
                btPlayPause.callOnClick();
            }
        });

        gameController.setNextVariantsSelectListener(new ICommand<List<CoupleTranslate>>() {
            @Override
            public void exec(List<CoupleTranslate> param) {
                selectTranslateView.setData(param);
            }
        });

        // Hides the lock overlay once the timer starts, alongside the explicit lock listener
        // above.
        gameController.setStartTimerListener(new ICommand<Void>() {
            @Override
            public void exec(Void param) {
                frameLock.setVisibility(View.GONE);
            }
        });
    }

    private void initBaseGameControllerListeners() {
        timerScoresView.setGameController(gameController);
    }
}
