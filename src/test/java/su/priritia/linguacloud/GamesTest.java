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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.GameScore;
import su.priritia.linguacloud.dialog.GameScoreDialog;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.model.Lives;
import su.priritia.linguacloud.view.cards.LearnCardsSwipeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    private static final String[] FRUITS = {"apple", "яблоко", "pear", "груша", "plum", "слива", "lemon", "лимон", "melon", "дыня"};
    /** Each word's translation and each translation's word. */
    private static final Map<String, String> ANSWERS = new HashMap<>();

    static {
        for (int i = 0; i < FRUITS.length; i += 2) {
            ANSWERS.put(FRUITS[i], FRUITS[i + 1]);
            ANSWERS.put(FRUITS[i + 1], FRUITS[i]);
        }
    }

    /** Client ids of the lists and words made here: apart from every other test's. */
    private static final AtomicInteger IDS = new AtomicInteger(700000000 + (int) (System.nanoTime() % 100000) * 1000);

    @Test
    public void choosingNewWordsMakesThePortionTheCardsAndTheHubShow() throws Exception {
        String email = AppHost.newUser("Chooser");
        int list = listOnServer(email, "Fruits", 0, false, FRUITS);
        MainActivity activity = signIn(email);
        openList(activity, "Fruits");

        activity.findViewById(R.id.vgPlayAndLearn).performClick();
        AppHost.waitFor("the word choice", () -> AppHost.screen(activity) == Fragments.CHOOSE_WORDS);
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
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Порция 1 из 1"));
        // the portion goes to the server with the words
        String token = token(email);
        AppHost.waitFor("the portion on the server", () -> {
            JsonArray words = JsonParser.parseString(get("api/v1/sync/get_words?list_id=" + list, token)).getAsJsonArray();
            int inPortion = 0;
            for (JsonElement w : words) if (w.getAsJsonObject().get("PortionId").getAsInt() == list) inPortion++;
            return inPortion == 4;
        });
    }

    @Test
    public void flashCardsSwipeToTheNextWordAndContinueToTheHub() throws Exception {
        MainActivity activity = hub("Carder", 0);

        activity.findViewById(R.id.vLearnCards).findViewById(R.id.vgBackground).performClick();
        AppHost.waitFor("the cards", () -> AppHost.screen(activity) == Fragments.NEW_GAME_CARDS);
        AppHost.idle();
        LearnCardsSwipeView cards = activity.findViewById(R.id.learnCardsSwipeView);
        String first = cards.getCurrentWord().word;
        View front = find(cards, first);
        while (front.getParent() != cards) front = (View) front.getParent();
        swipeLeft(front);
        AppHost.waitFor("the next card", () -> !first.equals(cards.getCurrentWord().word));

        activity.findViewById(R.id.tvContinue).performClick();
        AppHost.waitFor("the hub", () -> AppHost.screen(activity) == Fragments.NEW_PLAY_AND_LEARN);
    }

    @Test
    public void choosingTranslationsToTheEndShowsTheScoreAndSendsTheGame() throws Exception {
        MainActivity activity = hub("Selector", 0);
        int list = Controller.getInstance().getWordList().getId();

        tile(activity, R.id.vGameSelect, Fragments.GAME_SELECT);
        for (int round = 0; round < 20 && scoreDialog() == null; round++) {
            String prompt = ((TextView) activity.findViewById(R.id.tvCurrentWord)).getText().toString();
            tap(activity.findViewById(R.id.selectTranslateView), ANSWERS.get(prompt));
            idleFor(900);
        }

        assertScoreStoredAndSent(activity, list, 3);
    }

    @Test
    public void hearingWordsToTheEndShowsTheScoreAndSendsTheGame() throws Exception {
        MainActivity activity = hub("Hearer", 0);
        int list = Controller.getInstance().getWordList().getId();

        tile(activity, R.id.vGameHear, Fragments.GAME_HEAR);
        for (int round = 0; round < 20 && scoreDialog() == null; round++) {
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
        assertEquals(5, Lives.getMyLives(activity).getCurrentLives());
        for (int round = 0; round < 20 && scoreDialog() == null; round++) {
            View board = activity.findViewById(R.id.rvCoupleItems);
            for (int i = 0; i < FRUITS.length; i += 2) {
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
        AppHost.waitFor("the first word after the hint", () -> !activity.findViewById(R.id.frameHint).isShown());
        for (int round = 0; round < 20 && scoreDialog() == null; round++) {
            EditText answer = activity.findViewById(R.id.etAnswer);
            answer.setText(ANSWERS.get(((TextView) activity.findViewById(R.id.tvBaseText)).getText().toString()));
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
            List<TextView> used = new ArrayList<>();
            for (char letter : word.toCharArray()) {
                List<TextView> keys = new ArrayList<>();
                all(activity.findViewById(R.id.keyboardView), String.valueOf(letter), keys);
                keys.removeAll(used);
                keys.get(0).performClick();
                used.add(keys.get(0));
            }
            idleFor(1500);
        }

        assertScoreStoredAndSent(activity, list, 4);
    }

    @Test
    public void aPaidLibraryListUsesATryAndWithoutTriesLeadsToPremium() throws Exception {
        MainActivity activity = hub("Payer", 6);

        tile(activity, R.id.vGameCouple, Fragments.GAME_COUPLE);
        Lives lives = Lives.getMyLives(activity);
        assertEquals(4, lives.getCurrentLives());
        while (lives.canPlay()) lives.addTry();
        Lives.save(lives, activity);
        activity.onBackPressed();
        AppHost.waitFor("the hub", () -> AppHost.screen(activity) == Fragments.NEW_PLAY_AND_LEARN);
        AppHost.idle();

        activity.findViewById(R.id.vGameCollect).findViewById(R.id.vgBackground).performClick();
        AppHost.waitFor("the premium screen", () -> AppHost.screen(activity) == Fragments.PREMIUM);
    }

    /** A new user with the fruits list all in the current portion, logged in and on its play & learn hub. */
    private static MainActivity hub(String name, int fromLibrary) throws Exception {
        String email = AppHost.newUser(name);
        listOnServer(email, "Fruits", fromLibrary, true, FRUITS);
        MainActivity activity = signIn(email);
        openList(activity, "Fruits");
        activity.findViewById(R.id.vgPlayAndLearn).performClick();
        AppHost.waitFor("the hub", () -> AppHost.screen(activity) == Fragments.NEW_PLAY_AND_LEARN);
        AppHost.idle();
        return activity;
    }

    private static MainActivity signIn(String email) {
        MainActivity activity = AppHost.launch();
        AppHost.logIn(activity, email, "secret1");
        return activity;
    }

    /** Taps a game tile of the hub (the tile takes clicks on its background) and waits for the game. */
    private static void tile(MainActivity activity, int id, Fragments game) {
        activity.findViewById(id).findViewById(R.id.vgBackground).performClick();
        AppHost.waitFor(game.name(), () -> AppHost.screen(activity) == game);
        AppHost.idle();
    }

    /** The game's score dialog when it shows. */
    private static android.app.Dialog scoreDialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof GameScoreDialog && d.isShowing() ? d : null;
    }

    /** The score dialog leads back to the hub; the game is stored and reaches the server. */
    private static void assertScoreStoredAndSent(MainActivity activity, int list, int game) throws Exception {
        List<String> dialog = AppHost.texts(scoreDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.toString().contains("Вы набрали"));
        boolean stored = false;
        for (GameScore g : DBController.getInstance().getAllGameScores()) stored |= g.getList_id() == list && g.getGame() == game;
        assertTrue("a GameScore of game " + game, stored);
        scoreDialog().findViewById(R.id.tvButtonContinue).performClick();
        AppHost.waitFor("the hub", () -> AppHost.screen(activity) == Fragments.NEW_PLAY_AND_LEARN);
        String token = token(Controller.getInstance().getUser().email);
        AppHost.waitFor("the game on the server", () -> {
            for (JsonElement g : JsonParser.parseString(get("api/v1/sync/get_games2", token)).getAsJsonArray())
                if (g.getAsJsonObject().get("list_id").getAsInt() == list && g.getAsJsonObject().get("game").getAsInt() == game) return true;
            return false;
        });
    }

    /** Runs the main looper for this long (the games' timers and delays run on it). */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger dragged leftwards over most of the view's width. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, from = view.getWidth() - 10f, to = 10f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Opens the list on the lists screen after the first sync, as the user taps its row. */
    private static void openList(MainActivity activity, String name) {
        AppHost.waitFor("the list " + name, () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS
                && find(activity.findViewById(R.id.rvListsAndFolders), name) != null);
        View row = find(activity.findViewById(R.id.rvListsAndFolders), name);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        AppHost.waitFor("the list screen", () -> AppHost.screen(activity) == Fragments.WORDLIST);
        AppHost.idle();
    }

    /** Taps the row that shows this text. */
    private static void tap(MainActivity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static void tap(View in, String text) {
        View row = find(in, text);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    /** Every shown text view with this text, in view order. */
    private static void all(View view, String text, List<TextView> found) {
        if (view == null || !view.isShown()) return;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), text, found);
    }

    /** The first shown text view with this text, or null. */
    private static TextView find(View view, String text) {
        List<TextView> found = new ArrayList<>();
        all(view, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Puts a list of new words (word, translation, ...) into the user's account through the sync
     * routes, as another device of the user would; the first sync after login brings it.
     */
    private static int listOnServer(String email, String name, int fromLibrary, boolean inPortion, String... pairs) throws Exception {
        String token = token(email);
        int list = IDS.incrementAndGet();
        post("api/v1/sync/save_list", token, "id=" + list + "&_id=0&folder_id=0&number=0&name=" + enc(name)
                + "&game_type=0&repeat_score_limit=100&loaded_from_library=" + fromLibrary + "&is_deleted=0");
        JsonArray words = new JsonArray();
        for (int i = 0; i < pairs.length; i += 2) {
            JsonObject w = new JsonObject();
            w.addProperty("id", IDS.incrementAndGet());
            w.addProperty("list_id", list);
            w.addProperty("word", pairs[i]);
            w.addProperty("number", i / 2);
            w.addProperty("portion_id", inPortion ? list : 0);
            w.addProperty("score", 0);
            w.addProperty("total_score", 0);
            w.addProperty("known", 0);
            w.addProperty("known_date", 0);
            w.addProperty("new", 1);
            JsonArray translations = new JsonArray();
            JsonObject t = new JsonObject();
            t.addProperty("translation", pairs[i + 1]);
            t.addProperty("score", 0);
            t.addProperty("total_score", 0);
            translations.add(t);
            w.add("translations", translations);
            words.add(w);
        }
        post("api/v1/sync/save_words", token, "words=" + enc(words.toString()));
        return list;
    }

    /** A token of the user's own for reading what reached the server. */
    private static String token(String email) throws Exception {
        return JsonParser.parseString(post("api/v1/user/login", null, "email=" + enc(email) + "&password=secret1"))
                .getAsJsonObject().get("Token").getAsString();
    }

    private static String get(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend().baseUrl() + path).openConnection();
        c.setRequestProperty("token", token);
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static String post(String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend().baseUrl() + path).openConnection();
        if (token != null) c.setRequestProperty("token", token);
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
