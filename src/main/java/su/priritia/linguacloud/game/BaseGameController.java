/*
 * Base for timed word games: it holds the shuffled words, one progress indicator per word, a
 * countdown in milliseconds, and per-translate and per-word score maps that subclasses fill as
 * rounds are answered. A subclass starts a round with startTimer, then ends it with
 * rightIndicator2, which scores by the time left, or with errorIndicator; timeOver runs when the
 * countdown reaches zero or is cut short. Timer ticks are posted to the given handler, and the
 * score, time and time-over listeners fire only while the game is active. finishGame either saves
 * the maps to the database or, in a championship game, hands them to champListener, and in both
 * cases ends by calling finishListener.
 */
package su.priritia.linguacloud.game;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.MyDictionary;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.GameIndicator;

public abstract class BaseGameController {

    private ICommand<List<MyDictionary>> mdListener;
    private ICommand<List<Word>> wordsListener;
    private ICommand<Map<Integer, Integer>> finishListener;
    private ICommand<Integer> updateScoresListener;
    private ICommand<List<Integer>> gameScoreListener;
    private ICommand2<Map<Integer, Integer>, Integer> champListener;
    private ICommand<Integer> updateTimeListener;
    private ICommand<BaseGameController.TimeState> timeOverListener;
    private ICommand<Void> startTimerListener;
    /**
     * Indicator of the round in play. errorIndicator sets it to null, and while it is null neither
     * the right nor the error path marks any indicator.
     */
    protected GameIndicator currentIndicator;
    protected List<GameIndicator> indicators;

    protected int currentScores;
    /**
     * Milliseconds left in the round. Each tick subtracts 10, and timeOver and a scored answer set
     * it back to 0.
     */
    protected int currentTime;
    /**
     * Full length of the round in milliseconds; getCurrentProgressTime divides by it.
     */
    protected int currentMaxTime;

    protected final Handler uiHandler;

    protected Timer myTimer;
    /**
     * isGameActive gates the listener calls, while isTimerActive only gates the per-tick time
     * updates.
     */
    private boolean isGameActive = false;
    private boolean isTimerActive = false;

    protected int list_id;
    /**
     * Keyed by translate id, while wordScoreMap is keyed by word id; putScore2 and putWordScore2
     * combine repeated scores for one id.
     */
    private Map<Integer, Integer> translateScoresMap;
    private Map<Integer, Integer> wordScoreMap;
    protected List<Word> words;

    private long startTimeStamp;
    private boolean champGame;
    private boolean roundsWithOneWord;

    /**
     * Collections.shuffle reorders the caller's list in place before it is copied, so the caller
     * sees the new order too; one indicator is created per word.
     */
    public BaseGameController(int list_id, List<Word> words, Handler handler, boolean champGame, boolean roundsWithOneWord) {
        this.list_id = list_id;
        translateScoresMap = new HashMap<>();
        wordScoreMap = new HashMap<>();
        isGameActive = true;
        uiHandler = handler;

        Collections.shuffle(words);
        this.words = new ArrayList<>();
        this.words.addAll(words);

        generateIndicators(this.words.size());

        startTimeStamp = System.currentTimeMillis();

        this.champGame = champGame;
        this.roundsWithOneWord = roundsWithOneWord;
    }

    /**
     * Same setup as the other constructor, except champGame keeps its default false, so finishGame
     * always takes the database path.
     */
    public BaseGameController(int list_id, List<Word> words, Handler handler, boolean roundsWithOneWord) {
        this.list_id = list_id;
        translateScoresMap = new HashMap<>();
        wordScoreMap = new HashMap<>();
        isGameActive = true;
        uiHandler = handler;

        Collections.shuffle(words);
        this.words = new ArrayList<>();
        this.words.addAll(words);

        generateIndicators(this.words.size());

        startTimeStamp = System.currentTimeMillis();

        this.roundsWithOneWord = roundsWithOneWord;
    }

    public void setListeners(ICommand<List<MyDictionary>> mdListener, ICommand<List<Word>> wordsListener) {
        this.mdListener = mdListener;
        this.wordsListener = wordsListener;
    }

    private void generateIndicators(int count) {
        indicators = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            indicators.add(new GameIndicator());
        }
    }

    public int getCurrentProgressTime() {
        // Share of the round left, scaled to 0..1000; the float cast keeps the division from
        // truncating. For example 2500 ms left of 5000 gives 500.
        int time = (int) ((float) currentTime / currentMaxTime * 1000);
        return time;
    }

    public void timeOver(boolean timeInterrupted) {
        // currentTime is zeroed first, so an answer scored after time ran out earns 0 and is not
        // added to currentScores.
        currentTime = 0;
        errorIndicator();

        stopTimer();
        if (isGameActive) {
            if (timeOverListener != null)
                timeOverListener.exec(timeInterrupted ? TimeState.TIME_INTERRUPTED : TimeState.TIME_OVER);
        }
    }

    public void errorIndicator() {
        if (isGameActive) {
            if (currentIndicator != null) {
                // Marks the indicator with state 104 and drops the reference, so a round can be
                // marked this way only once.
                currentIndicator.setState(104);
                currentIndicator = null;
            }
        }
    }

    public void rightIndicator2(List<Integer> translateIds, int wordId) {
        updateScores2(translateIds, wordId);
        // Unlike errorIndicator, this checks neither isGameActive nor clears currentIndicator.
        if (currentIndicator != null)
            currentIndicator.setState(103);
    }

    public List<GameIndicator> getIndicators() {
        return indicators;
    }

    protected void updateScores2(List<Integer> translateIds, int wordId) {
        // Cancelling the timer means no new ticks are scheduled once an answer is being scored.
        stopTimer();

        // Whole seconds left after adding 180 ms: 4500 ms gives 4680/1000 = 4, 820 ms gives 1, and
        // 0 gives 0.
        int scores = (currentTime + 980 - 800) / 1000;

        for (int i = 0; i < translateIds.size(); i++) {
            putScore2(translateIds.get(i), scores);
        }
        putWordScore2(wordId, scores);


        // At zero time the maps still get a 0 for each id, which leaves an earlier value unchanged
        // under either rule, but the running total and its listener are left untouched.
        if (currentTime == 0)
            return;
        currentScores += scores;

        currentTime = 0;

        if (isGameActive) {
            if (updateScoresListener != null) {
                updateScoresListener.exec(currentScores);
            }
        }
    }

    /**
     * With roundsWithOneWord, scores for the same id add up across rounds; otherwise only the best
     * round counts. An existing 3 and a new 5 give 8 or 5 respectively.
     */
    private void putScore2(int inteprpId, int score) {
        if (translateScoresMap.containsKey(inteprpId)) {
            if (roundsWithOneWord)
                translateScoresMap.put(inteprpId, translateScoresMap.get(inteprpId) + score);
            else
                translateScoresMap.put(inteprpId, Math.max(translateScoresMap.get(inteprpId), score));
        } else
            translateScoresMap.put(inteprpId, score);
    }

    /**
     * Same combining rule as putScore2, applied per word id.
     */
    private void putWordScore2(int wordId, int score) {
        if (wordScoreMap.containsKey(wordId)) {
            if (roundsWithOneWord)
                wordScoreMap.put(wordId, wordScoreMap.get(wordId) + score);
            else
                wordScoreMap.put(wordId, Math.max(wordScoreMap.get(wordId), score));
        } else
            wordScoreMap.put(wordId, score);
    }

    /**
     * Keeps only the higher score for an id, whatever roundsWithOneWord is.
     */
    private void putScore(int inteprpId, int score) {
        if (translateScoresMap.containsKey(inteprpId)) {
            translateScoresMap.put(inteprpId, Math.max(translateScoresMap.get(inteprpId), score));
        } else
            translateScoresMap.put(inteprpId, score);
    }

    protected void updateTime() {
        if (isGameActive) {
            if (updateTimeListener != null) {
                // Remaining time shown in seconds, rounded up: 4500 ms gives 5, 1000 gives 1, 0
                // gives 0.
                updateTimeListener.exec((currentTime + 980) / 1000);
            }
        }
    }

    /**
     * time is the round length in milliseconds. TIME_CONTINUE goes out before the countdown
     * begins, and the first time update shows the full length.
     */
    protected void startTimer(final int time) {
        isTimerActive = true;

        currentMaxTime = time;

        if (isGameActive) {
            if (timeOverListener != null) {
                timeOverListener.exec(TimeState.TIME_CONTINUE);
            }
        }

        currentTime = time;
        updateTime();
        myTimer = new Timer();
        // Fires every 10 ms on the Timer's own thread; each tick's work is posted to uiHandler, so
        // it runs on the handler's thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentTime -= 10;
                        if (isTimerActive)
                            updateTime();

                        // timeOver(false) reports an ordinary time-out rather than an interrupted
                        // one.
                        if (currentTime == 0)
                            timeOver(false);
                    }
                });
            }
        }, 0, 10);
        if (startTimerListener != null) {
            startTimerListener.exec(null);
        }
    }

    protected void stopTimer() {
        // Ticks already posted to the handler still run and keep subtracting, but with the flag
        // off they no longer push time updates.
        isTimerActive = false;
        if (myTimer != null)
            myTimer.cancel();
    }

    public int getScores() {
        return currentScores;

    }

    public void setGameActive(boolean gameActive) {
        isGameActive = gameActive;
        // Turning the game off also halts the countdown, and the gated listeners stop firing.
        if (!isGameActive) {
            stopTimer();
        }
    }

    public void setUpdateScoresListener(ICommand<Integer> updateScoresListener) {
        this.updateScoresListener = updateScoresListener;
    }

    public void setUpdateTimeListener(ICommand<Integer> updateTimeListener) {
        this.updateTimeListener = updateTimeListener;
    }

    public void setTimeOverListener(ICommand<TimeState> timeOverListener) {
        this.timeOverListener = timeOverListener;
    }

    public void setStartTimerListener(ICommand<Void> startTimerListener) {
        this.startTimerListener = startTimerListener;
    }

    protected void finishGame() {
        // Whole seconds elapsed since the controller was constructed.
        int currentTimeStamp = (int) (System.currentTimeMillis() - startTimeStamp) / 1000;

        Container2<List<Integer>, Map<Integer, Integer>> ic = new Container2<>();
        if (!champGame) { // if not champ game
            // The result's obj1 goes to gameScoreListener, and its obj2 is what finishListener
            // receives below.
            ic = DBController.getInstance().addScoresFromGame7(getGameType(), list_id, translateScoresMap, wordScoreMap, currentTimeStamp);
            if (gameScoreListener != null)
                gameScoreListener.exec(ic.obj1);
            DBController.getInstance().updateMyDictionariesAfterGame(translateScoresMap, mdListener, wordsListener);
        } else {
            // In a championship game nothing is written to the database; finishListener gets the
            // raw translate scores and champListener gets the word scores with the elapsed
            // seconds.
            ic.obj2 = translateScoresMap;

            if (champListener != null)
                champListener.exec(wordScoreMap, currentTimeStamp);
        }
        // finishListener must be set before a game finishes: unlike the other listeners it is
        // called without a null check.
        finishListener.exec(ic.obj2);
    }

    public void setFinishListener(ICommand<Map<Integer, Integer>> finishListener) {
        this.finishListener = finishListener;
    }

    public abstract int getGameType();

    public void setGameScoreListener(ICommand<List<Integer>> gameScoreListener) {
        this.gameScoreListener = gameScoreListener;
    }

    public void setChampListener(ICommand2<Map<Integer, Integer>, Integer> champListener) {
        this.champListener = champListener;
    }

    /**
     * Values sent to timeOverListener: TIME_CONTINUE when a round's timer starts, the other two
     * from timeOver.
     */
    public static enum TimeState {
        TIME_OVER, TIME_CONTINUE, TIME_INTERRUPTED
    }
}
