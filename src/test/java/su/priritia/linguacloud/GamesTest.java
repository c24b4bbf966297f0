/*
 * Robolectric tests that drive MainActivity through the play & learn flow, each as a fresh user
 * with a "Fruits" list made on the server through AppHost helpers. Most tests reach the hub with
 * hub(), open one game with tile(), then loop up to 20 rounds, answering each prompt from ANSWERS
 * and advancing the main looper with idleFor(), until scoreDialog() finds the score dialog.
 * assertScoreStoredAndSent() then checks the GameScore in the DBController singleton and the
 * record on the server. The list id comes from the Controller singleton, and the dialog from
 * Robolectric's latest-dialog record.
 */
package su.priritia.linguacloud;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.GameScore;
import su.priritia.linguacloud.dialog.GameScoreDialog;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.model.Lives;
import su.priritia.linguacloud.view.cards.LearnCardsSwipeView;
import su.priritia.linguacloud.view.game.GameCompleteTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static su.priritia.linguacloud.AppHost.*;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * Word and translation alternate, giving five pairs; the static block reads them two at a
     * time, so the array length must stay even or FRUITS[i + 1] throws.
     */
    private static final String[] FRUITS = {"apple", "яблоко", "pear", "груша", "plum", "слива", "lemon", "лимон", "melon", "дыня"};
    /** Each word's translation and each translation's word. */
    private static final Map<String, String> ANSWERS = new HashMap<>();

    static {
        // For i = 0 this maps "apple" to "яблоко" and "яблоко" to "apple", so a game may show
        // either side and ANSWERS.get still finds the other; a word listed twice would have its
        // entry overwritten.
        for (int i = 0; i < FRUITS.length; i += 2) {
            ANSWERS.put(FRUITS[i], FRUITS[i + 1]);
            ANSWERS.put(FRUITS[i + 1], FRUITS[i]);
        }
    }

    /** Client ids of the lists and words made here: apart from every other test's. */

    @Test
    public void choosingNewWordsMakesThePortionTheCardsAndTheHubShow() throws Exception {
        // A new user per test keeps lists, portions and scores from one test out of the others.
        String email = AppHost.newUser("Chooser");
        // hub() passes true here for a list whose words all sit in the current portion; with false
        // the portion is built below by choosing words.
        int list = listOnServer(token(email), "Fruits", 0, false, FRUITS);
        MainActivity activity = loggedIn(email);
        openList(activity, "Fruits");

        activity.findViewById(R.id.vgPlayAndLearn).performClick();
        AppHost.waitFor("the word choice", () -> AppHost.screen(activity) == Fragments.CHOOSE_WORDS);
        // Idling after the screen switches lets the word rows lay out before they are tapped.
        AppHost.idle();
        for (String word : new String[]{"apple", "pear", "plum", "lemon"}) tap(activity, word);
        activity.findViewById(R.id.tvContinue).performClick();

        AppHost.waitFor("the cards", () -> AppHost.screen(activity) == Fragments.NEW_GAME_CARDS);
        AppHost.idle();
        List<String> cards = AppHost.texts(activity.getWindow().getDecorView());
        assertTrue(cards.toString(), cards.containsAll(Arrays.asList("apple", "яблоко", "pear", "plum")));
        assertFalse(cards.toString(), cards.contains("melon"));
        activity.findViewById(R.id.tvContinue).performClick();
        AppHost.waitFor("the hub", () -> AppHost.screen(activity) == Fragments.NEW_PLAY_AND_LEARN);
        AppHost.idle();
        // One portion of the four chosen words, so the hub reads portion 1 of 1.
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Порция 1 из 1"));
        // the portion goes to the server with the words
        String token = token(email);
        // Polls the server's words for this list and counts those whose PortionId equals the list
        // id; the wait ends only when exactly the 4 chosen words are counted.
        AppHost.waitFor("the portion on the server", () -> {
            JsonArray words = call(token, "api/v1/sync/get_words?list_id=" + list, null).getAsJsonArray();
            int inPortion = 0;
            for (JsonElement w : words) if (w.getAsJsonObject().get("PortionId").getAsInt() == list) inPortion++;
            return inPortion == 4;
        });
    }

    @Test
    public void playingASecondWordWhileTheFirstIsSpokenTakesThePlayMarkOffTheFirst() throws Exception {
        String email = AppHost.newUser("Listener");
        listOnServer(token(email), "Fruits", 0, false, FRUITS);
        MainActivity activity = loggedIn(email);
        openList(activity, "Fruits");
        activity.findViewById(R.id.vgPlayAndLearn).performClick();
        AppHost.waitFor("the word choice", () -> AppHost.screen(activity) == Fragments.CHOOSE_WORDS);
        AppHost.idle();
        android.widget.ImageView apple = row(shown(activity), "apple").findViewById(R.id.btPlayPause);
        android.widget.ImageView pear = row(shown(activity), "pear").findViewById(R.id.btPlayPause);

        apple.performClick();
        // Running a single task rather than idling leaves the rest of apple's playback queued, so
        // pear's click arrives while apple is still the playing word.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the engine starts speaking "apple"
        pear.performClick(); // and "pear" cuts it off
        AppHost.idle();

        // Passes only if apple's button was switched back to the play icon resource when pear
        // started.
        assertEquals(R.drawable.ic_play_button, shadowOf(apple.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void flashCardsSwipeToTheNextWordAndContinueToTheHub() throws Exception {
        MainActivity activity = hub("Carder", 0);

        tile(activity, R.id.vLearnCards, Fragments.NEW_GAME_CARDS);
        AppHost.idle();
        LearnCardsSwipeView cards = activity.findViewById(R.id.learnCardsSwipeView);
        String first = cards.getCurrentWord().word;
        // find() returns the text view; climbing to the direct child of the swipe view gives the
        // whole card, which is what receives the drag.
        View front = find(cards, first);
        while (front.getParent() != cards) front = (View) front.getParent();
        swipeLeft(front);
        // The swipe counts as done once the swipe view reports a different current word.
        AppHost.waitFor("the next card", () -> !first.equals(cards.getCurrentWord().word));

        activity.findViewById(R.id.tvContinue).performClick();
        AppHost.waitFor("the hub", () -> AppHost.screen(activity) == Fragments.NEW_PLAY_AND_LEARN);
    }

    @Test
    public void leavingTheCardsDuringAutoplayLandsOnTheHubAndTheAppKeepsRunning() throws Exception {
        MainActivity activity = hub("Autoplayer", 0);
        tile(activity, R.id.vLearnCards, Fragments.NEW_GAME_CARDS);
        AppHost.idle();
        // Autoplay is started and the cards left at once, so its pending steps are still queued
        // when the hub shows.
        activity.findViewById(R.id.ivPlayPause).performClick();
        activity.findViewById(R.id.tvContinue).performClick();
        AppHost.waitFor("the hub", () -> AppHost.screen(activity) == Fragments.NEW_PLAY_AND_LEARN);

        // Waits four seconds of wall-clock time after reaching the hub; the assertion holds only
        // if nothing moved the screen away from the hub during that window.
        long later = System.currentTimeMillis() + 4000;
        AppHost.waitFor("the next card's time", () -> System.currentTimeMillis() > later);
        assertEquals(Fragments.NEW_PLAY_AND_LEARN, AppHost.screen(activity));
    }

    @Test
    public void flashCardsWithTooFewWordsLeadBackToTheHub() throws Exception {
        // Only two pairs, too few for the cards, so opening them shows a warning instead.
        MainActivity activity = hub("Few cards", 0, "apple", "яблоко", "pear", "груша");

        tile(activity, R.id.vLearnCards, Fragments.NEW_GAME_CARDS);
        AppHost.idle();
        View warning = alert().getWindow().getDecorView();
        assertTrue(AppHost.texts(warning).contains("Для карточек не хватает слов"));
        // Confirming the warning with the app's OK string is what leads back to the hub.
        tap(warning, activity.getString(R.string.ok));

        AppHost.waitFor("the hub again", () -> AppHost.screen(activity) == Fragments.NEW_PLAY_AND_LEARN);
    }

    @Test
    public void choosingTranslationsToTheEndShowsTheScoreAndSendsTheGame() throws Exception {
        MainActivity activity = hub("Selector", 0);
        // Read before playing so the stored and sent scores can be matched to this list.
        int list = Controller.getInstance().getWordList().getId();

        tile(activity, R.id.vGameSelect, Fragments.GAME_SELECT);
        // The 20-round cap stops a game that never ends; scoreDialog() then stays null and the
        // test fails inside assertScoreStoredAndSent.
        for (int round = 0; round < 20 && scoreDialog() == null; round++) {
            String prompt = ((TextView) activity.findViewById(R.id.tvCurrentWord)).getText().toString();
            tap(activity.findViewById(R.id.selectTranslateView), ANSWERS.get(prompt));
            // Gives the game 900 ms of looper time to judge the answer and show the next prompt or
            // the score.
            idleFor(900);
        }

        // 3 is the game code expected here, both in the local GameScore and in the server's game
        // record.
        assertScoreStoredAndSent(activity, list, 3);
    }

    @Test
    public void hearingWordsToTheEndShowsTheScoreAndSendsTheGame() throws Exception {
        MainActivity activity = hub("Hearer", 0);
        int list = Controller.getInstance().getWordList().getId();

        tile(activity, R.id.vGameHear, Fragments.GAME_HEAR);
        for (int round = 0; round < 20 && scoreDialog() == null; round++) {
            // The prompt in this game is only heard, so the answer comes from the last text the
            // shadowed text-to-speech engine was given.
            String spoken = shadowOf(Controller.getInstance().getTTS()).getLastSpokenText();
            tap(activity.findViewById(R.id.selectTranslateView), ANSWERS.get(spoken));
            idleFor(900);
        }

        assertScoreStoredAndSent(activity, list, 7);
    }

    @Test
    public void pairingToTheEndOnAnOwnListUsesNoTry() throws Exception {
        MainActivity activity = hub("Pairer", 0);
        int list = Controller.getInstance().getWordList().getId();

        tile(activity, R.id.vGameCouple, Fragments.GAME_COUPLE);
        // Opening the pairs game on the user's own list (fromLibrary 0) leaves 5 lives, whereas
        // the paid list in the last test drops to 4.
        assertEquals(5, Lives.getMyLives(activity).getCurrentLives());
        for (int round = 0; round < 20 && scoreDialog() == null; round++) {
            // Looked up again each round, as the board changes when pairs are matched.
            View board = activity.findViewById(R.id.rvCoupleItems);
            for (int i = 0; i < FRUITS.length; i += 2) {
                // Skips pairs with either side missing from the board; the first pair with both
                // sides shown is tapped, then the loop breaks, so each round matches one pair.
                if (find(board, FRUITS[i]) == null || find(board, FRUITS[i + 1]) == null) continue;
                tap(board, FRUITS[i]);
                tap(board, FRUITS[i + 1]);
                idleFor(1500);
                break;
            }
        }

        assertScoreStoredAndSent(activity, list, 2);
    }

    @Test
    public void writingWordsToTheEndShowsTheScoreAndSendsTheGame() throws Exception {
        MainActivity activity = hub("Writer", 0);
        int list = Controller.getInstance().getWordList().getId();

        tile(activity, R.id.vGameSay, Fragments.GAME_SAY);
        // Answers are typed only after the hint frame is gone and the first word shows.
        AppHost.waitFor("the first word after the hint", () -> !activity.findViewById(R.id.frameHint).isShown());
        for (int round = 0; round < 20 && scoreDialog() == null; round++) {
            EditText answer = activity.findViewById(R.id.etAnswer);
            answer.setText(ANSWERS.get(((TextView) activity.findViewById(R.id.tvBaseText)).getText().toString()));
            // Sending the IME done action submits the typed answer as the keyboard's done key
            // would.
            answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idleFor(1500);
        }

        assertScoreStoredAndSent(activity, list, 6);
    }

    @Test
    public void collectingWordsFromLettersToTheEndShowsTheScoreAndSendsTheGame() throws Exception {
        MainActivity activity = hub("Collector", 0);
        int list = Controller.getInstance().getWordList().getId();

        tile(activity, R.id.vGameCollect, Fragments.GAME_COLLECT);
        for (int round = 0; round < 20 && scoreDialog() == null; round++) {
            String word = ANSWERS.get(((TextView) activity.findViewById(R.id.tvBaseText)).getText().toString());
            // Fresh for each word, so a repeated letter such as the two "p"s of "apple" presses
            // two different keys.
            List<TextView> used = new ArrayList<>();
            for (char letter : word.toCharArray()) press(activity, letter, used);
            idleFor(1500);
        }

        assertScoreStoredAndSent(activity, list, 4);
    }

    @Test
    public void completingWordsToTheEndShowsTheScoreAndSendsTheGame() throws Exception {
        MainActivity activity = hub("Completer", 0);
        int list = Controller.getInstance().getWordList().getId();

        tile(activity, R.id.vGameComplete, Fragments.GAME_COMPLETE);
        for (int round = 0; round < 20 && scoreDialog() == null; round++) {
            // The answer is the translation of the word shown above the puzzle.
            String word = ANSWERS.get(((TextView) activity.findViewById(R.id.word)).getText().toString());
            String shown = ((GameCompleteTextView) activity.findViewById(R.id.gameCompleteTextView)).getGeneratedText();
            List<TextView> used = new ArrayList<>();
            for (int i = 0; i < word.length(); i++) {
                // The generated text holds the answer in upper case with some letters missing; a
                // letter is pressed only where the shown character differs from the upper-cased
                // answer letter, so for "pear" with the third letter missing only "a" is pressed.
                if (shown.charAt(i) != Character.toUpperCase(word.charAt(i))) press(activity, word.charAt(i), used);
            }
            idleFor(1500);
        }

        assertScoreStoredAndSent(activity, list, 5);
    }

    // J28
    @Test
    public void selfCheckHidesTranslationsAndAKnownWordLeavesThePortion() throws Exception {
        MainActivity activity = hub("Checker", 0);
        int list = Controller.getInstance().getWordList().getId();

        // Clicking the portion opens the self-check, which first shows words and translations
        // together.
        AppHost.click(activity.findViewById(R.id.llPortion));
        AppHost.waitFor("the self-check", () -> AppHost.screen(activity) == Fragments.GAME_CLOSE && AppHost.shows(activity, "apple"));
        assertTrue(AppHost.shows(activity, "яблоко"));
        // The left radio button hides the translations while the words stay shown, as the next two
        // assertions check.
        activity.findViewById(R.id.rbCloseLeft).performClick();
        AppHost.idle();
        assertTrue(AppHost.shows(activity, "apple"));
        assertFalse(AppHost.shows(activity, "яблоко"));
        // The swipe button on apple's row marks it known, removing it from the portion while pear
        // stays.
        AppHost.click(rowWith(AppHost.shown(activity, R.id.recyclerViewSwipe), "apple").findViewById(R.id.frameSwipeButton));

        AppHost.waitFor("apple gone", () -> !AppHost.shows(activity, "apple") && AppHost.shows(activity, "pear"));
        String token = token(Controller.getInstance().getUser().email);
        // The wait ends once the server reports apple with known equal to 1; if apple is missing
        // it keeps polling.
        AppHost.waitForServer("apple known", () -> {
            for (JsonElement w : call(token, "api/v1/sync/get_words?list_id=" + list, null).getAsJsonArray())
                if (w.getAsJsonObject().get("word").getAsString().equals("apple")) return w.getAsJsonObject().get("known").getAsInt() == 1;
            return false;
        });
    }

    @Test
    public void aPaidLibraryListUsesATryAndWithoutTriesLeadsToPremium() throws Exception {
        // fromLibrary 6 makes the list a paid library list, so opening a game costs a try.
        MainActivity activity = hub("Payer", 6);

        tile(activity, R.id.vGameCouple, Fragments.GAME_COUPLE);
        // Every remaining try is used up and saved, so the next game opened from the hub finds
        // none left.
        Lives lives = Lives.getMyLives(activity);
        assertEquals(4, lives.getCurrentLives());
        while (lives.canPlay()) lives.addTry();
        Lives.save(lives, activity);
        // Back on the hub, opening another game without tries has to lead to the premium screen.
        activity.onBackPressed();
        AppHost.waitFor("the hub", () -> AppHost.screen(activity) == Fragments.NEW_PLAY_AND_LEARN);
        AppHost.idle();

        activity.findViewById(R.id.vGameCollect).findViewById(R.id.vgBackground).performClick();
        AppHost.waitFor("the premium screen", () -> AppHost.screen(activity) == Fragments.PREMIUM);
    }

    /** A new user with the fruits list all in the current portion, logged in and on its play & learn hub. */
    private static MainActivity hub(String name, int fromLibrary) throws Exception {
        // Uses the full five-pair FRUITS list.
        return hub(name, fromLibrary, FRUITS);
    }

    /** The same with a "Fruits" list of these word and translation pairs. */
    private static MainActivity hub(String name, int fromLibrary, String... pairs) throws Exception {
        String email = AppHost.newUser(name);
        // true puts every word in the current portion, so the hub opens straight away without
        // choosing words.
        listOnServer(token(email), "Fruits", fromLibrary, true, pairs);
        MainActivity activity = loggedIn(email);
        openList(activity, "Fruits");
        activity.findViewById(R.id.vgPlayAndLearn).performClick();
        AppHost.waitFor("the hub", () -> AppHost.screen(activity) == Fragments.NEW_PLAY_AND_LEARN);
        AppHost.idle();
        return activity;
    }

    /** Taps a game tile of the hub (the tile takes clicks on its background) and waits for the game. */
    private static void tile(MainActivity activity, int id, Fragments game) {
        // The tile's background view takes the click, not the tile itself.
        activity.findViewById(id).findViewById(R.id.vgBackground).performClick();
        AppHost.waitFor(game.name(), () -> AppHost.screen(activity) == game);
        AppHost.idle();
    }

    /** The game's score dialog when it shows. */
    private static android.app.Dialog scoreDialog() {
        // The latest dialog may be another kind or already dismissed; only a showing
        // GameScoreDialog counts, and null means the game is still running.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof GameScoreDialog && d.isShowing() ? d : null;
    }

    /** The score dialog leads back to the hub; the game is stored and reaches the server. */
    private static void assertScoreStoredAndSent(MainActivity activity, int list, int game) throws Exception {
        // Expects the dialog to be showing; the checks read its texts before it is dismissed.
        List<String> dialog = AppHost.texts(scoreDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.toString().contains("Вы набрали"));
        boolean stored = false;
        // OR-ing over all stored scores passes if any one matches both this list and this game
        // code.
        for (GameScore g : DBController.getInstance().getAllGameScores()) stored |= g.getList_id() == list && g.getGame() == game;
        assertTrue("a GameScore of game " + game, stored);
        // Continuing closes the dialog; the server is polled only after the hub is back.
        scoreDialog().findViewById(R.id.tvButtonContinue).performClick();
        AppHost.waitFor("the hub", () -> AppHost.screen(activity) == Fragments.NEW_PLAY_AND_LEARN);
        String token = token(Controller.getInstance().getUser().email);
        AppHost.waitFor("the game on the server", () -> {
            for (JsonElement g : call(token, "api/v1/sync/get_games2", null).getAsJsonArray())
                if (g.getAsJsonObject().get("list_id").getAsInt() == list && g.getAsJsonObject().get("game").getAsInt() == game) return true;
            return false;
        });
    }

    /** Runs the main looper for this long (the games' timers and delays run on it). */
    private static void idleFor(long ms) {
        // Advances Robolectric's main-looper clock by this amount and runs the tasks that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger dragged leftwards over most of the view's width. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // For a 400-pixel-wide view the finger goes from x 390 through 200 to 10, at mid-height.
        float y = view.getHeight() / 2f, from = view.getWidth() - 10f, to = 10f;
        // All three events share the down time t and are spaced 50 ms apart, forming one gesture
        // from down to up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Every shown text view with this text, in view order. */
    private static void all(View view, String text, List<TextView> found) {
        // A hidden view is skipped with its whole subtree; the walk visits a view before its
        // children, so matches come in view order.
        if (view == null || !view.isShown()) return;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), text, found);
    }

    /** Presses a shown key with this letter on the game's keyboard, one not pressed yet for this word. */
    private static void press(MainActivity activity, char letter, List<TextView> used) {
        List<TextView> keys = new ArrayList<>();
        all(activity.findViewById(R.id.keyboardView), String.valueOf(letter), keys);
        // Keys already used for this word are dropped; if none is left, keys.get(0) throws
        // IndexOutOfBoundsException.
        keys.removeAll(used);
        // Recorded before the click, so the next call for the same letter picks another key.
        used.add(keys.get(0));
        keys.get(0).performClick();
    }
}
