/*
 * Covers the user's own lists end to end: the lists screen, creating lists and folders, adding and
 * deduplicating words, bulk actions, text import, publishing to the library, rating, and the
 * vocabulary screen. Each test seeds a new account on the server through AppHost helpers, logs in
 * and drives MainActivity under Robolectric on a tall screen so all rows fit. Results are checked
 * on screen through texts, which reads only the current container fragment, and on the server
 * through waitForServer polling the sync API, because the app saves in the background. The private
 * helpers at the end build on one another: openBulkEditor goes through openWords, which goes
 * through openList, and press and field act on the prompt that alert returns.
 */
package su.priritia.linguacloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.fragments.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static su.priritia.linguacloud.AppHost.*;

/** My own lists (JOBS.md 3): browse, create, open, add words, bulk edit, publish, my vocabulary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyListsTest {
    @Test
    public void myListsShowSyncedListsAndFoldersAndOpenThem() throws Exception {
        String email = AppHost.newUser("Lena");
        String token = token(email);
        // A new id for the folder keeps it from clashing with folders of other accounts or runs.
        int folder = AppHost.newId();
        // folder_id=0 puts Travel at the top level, so it appears on the first screen next to the
        // seeded list.
        call(token, "api/v1/sync/save_folder", "id=" + folder + "&folder_id=0&number=1&name=Travel");
        seedList(token, "Holiday words", 0);
        MainActivity activity = loggedIn(email);

        // The seeded list and folder reach the device by sync after login, so both are waited for
        // before tapping.
        waitForTexts(activity, "Holiday words", "Travel");
        tap(activity, "Holiday words");
        AppHost.waitFor("the list", () -> AppHost.screen(activity) == Fragments.WORDLIST);
        // Back must return to LISTS_AND_FOLDERS, and Travel is waited for again because the screen
        // redraws its rows on return.
        activity.onBackPressed();
        AppHost.waitFor("my lists again", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        waitForTexts(activity, "Travel");
        tap(activity, "Travel");
        AppHost.waitFor("the folder", () -> AppHost.screen(activity) == Fragments.FOLDER);
    }

    @Test
    public void creatingAListOpensItAndSavesItOnTheServer() throws Exception {
        String email = AppHost.newUser("Olga");
        MainActivity activity = loggedIn(email);

        click(shown(activity, R.id.btAdd));
        // Item 1 of the add menu creates a list; the folder test below picks item 0 from the same
        // menu.
        pick(1);
        Dialog prompt = alert();
        field(prompt).setText("Kitchen");
        press(prompt, DialogInterface.BUTTON_POSITIVE);

        AppHost.waitFor("the new list", () -> AppHost.screen(activity) == Fragments.WORDLIST);
        // The new list opens straight away under the name typed into the prompt.
        assertEquals("Kitchen", ((TextView) shown(activity, R.id.tvName)).getText().toString());
        // The save runs in the background, so the server's lists are polled until Kitchen appears.
        waitForServer("save_list", () -> byName(call(token(email), "api/v1/sync/get_lists", null), "Kitchen") != null);
    }

    @Test
    public void creatingAFolderOpensItAndSavesItOnTheServer() throws Exception {
        String email = AppHost.newUser("Irina");
        MainActivity activity = loggedIn(email);

        click(shown(activity, R.id.btAdd));
        pick(0);
        Dialog prompt = alert();
        field(prompt).setText("Books");
        press(prompt, DialogInterface.BUTTON_POSITIVE);

        AppHost.waitFor("the new folder", () -> AppHost.screen(activity) == Fragments.FOLDER);
        // As with lists, the folder is saved in the background, so get_folders is polled for
        // Books.
        waitForServer("save_folder", () -> byName(call(token(email), "api/v1/sync/get_folders", null), "Books") != null);
    }

    @Test
    public void deletingAListInTheEditorRemovesItHereAndOnTheServer() throws Exception {
        String email = AppHost.newUser("Denis");
        String token = token(email);
        seedList(token, "Keep me", 0);
        // The id of the list to delete is kept to find its server record later.
        int drop = seedList(token, "Drop me", 0);
        MainActivity activity = loggedIn(email);
        waitForTexts(activity, "Keep me", "Drop me");

        click(shown(activity, R.id.btEdit));
        AppHost.waitFor("the editor", () -> AppHost.screen(activity) == Fragments.EDITING);
        waitForTexts(activity, "Keep me", "Drop me");
        // Clicking the row's checkBackground marks it for the editor's delete action.
        click(row(shown(activity), "Drop me").findViewById(R.id.checkBackground));
        click(shown(activity, R.id.btDelete));

        AppHost.waitFor("the list gone", () -> !texts(activity).contains("Drop me"));
        // The other list must survive the delete.
        assertTrue(texts(activity).contains("Keep me"));
        // A deleted list still comes back from get_lists but carries an is_deleted field, so
        // deletion is checked by that field rather than by the list's absence.
        waitForServer("remove_list", () -> byField(call(token(email), "api/v1/sync/get_lists", null), "id", String.valueOf(drop)).has("is_deleted"));
    }

    @Test
    public void aListShowsItsTitleAndCountsOnlyTranslatedWords() throws Exception {
        String email = AppHost.newUser("Maria");
        // hamster has no translation, so only two of the three words should count.
        seedList(token(email), "Pets", 0, "cat:кошка", "dog:собака", "hamster");
        MainActivity activity = loggedIn(email);

        openList(activity, "Pets");

        assertEquals("Pets", ((TextView) shown(activity, R.id.tvName)).getText().toString());
        // getQuantityString gives the locale's plural form for 2, so the check doesn't hard-code
        // the wording.
        String twoWords = activity.getResources().getQuantityString(R.plurals.words_plurals, 2, 2);
        assertEquals(twoWords, ((TextView) shown(activity, R.id.tvWordsCount)).getText().toString());
    }

    @Test
    public void addingAWordWithASuggestedTranslationShowsItAndSavesIt() throws Exception {
        String email = AppHost.newUser("Pavel");
        // The list id is kept to ask get_words for this list's words.
        int list = seedList(token(email), "Animals", 0);
        MainActivity activity = loggedIn(email);
        openWords(activity, "Animals");

        click(shown(activity, R.id.btAddWord));
        AppHost.waitFor("the new word screen", () -> AppHost.screen(activity) == Fragments.NEW_WORD);
        ((EditText) shown(activity, R.id.etNewWordWord)).setText("cat");
        // Typing cat shows suggestions; waiting for both cat and catch means the suggestion list
        // has loaded.
        waitForTexts(activity, "cat", "catch");
        tap(activity, "cat");
        AppHost.waitFor("the translate screen", () -> AppHost.screen(activity) == Fragments.TRANSLATE);
        // The translate screen offers several translations; only кошка is chosen.
        waitForTexts(activity, "кошка", "кот");
        tap(activity, "кошка");
        click(shown(activity, R.id.btApply));

        AppHost.waitFor("the words", () -> AppHost.screen(activity) == Fragments.WORDS);
        waitForTexts(activity, "cat", "кошка");
        waitForServer("save_words", () -> {
            // translations is read as raw JSON text, so the check only needs кошка to appear
            // somewhere in it.
            JsonObject word = byField(call(token(email), "api/v1/sync/get_words?list_id=" + list, null), "word", "cat");
            return word != null && word.get("translations").toString().contains("кошка");
        });
    }

    @Test
    public void aWordAlreadyInTheListGoesToTheDuplicateScreenAndAnotherWordKeepsOnlyItsOwnTranslation() throws Exception {
        String email = AppHost.newUser("Boris");
        // cow is already in the list, so typing it again triggers the duplicate handling below.
        int list = seedList(token(email), "Farm", 0, "cow:корова");
        MainActivity activity = loggedIn(email);
        openWords(activity, "Farm");

        click(shown(activity, R.id.btAddWord));
        AppHost.waitFor("the new word screen", () -> AppHost.screen(activity) == Fragments.NEW_WORD);
        ((EditText) shown(activity, R.id.etNewWordWord)).setText("cow");
        // Apply without a suggestion leads straight to the translate screen for the typed word.
        click(shown(activity, R.id.btApply));
        AppHost.waitFor("the translate screen", () -> AppHost.screen(activity) == Fragments.TRANSLATE);
        ((EditText) shown(activity, R.id.etTranslate)).setText("бурёнка");
        // frameAdd adds the typed translation to the word before apply.
        click(shown(activity, R.id.frameAdd));
        click(shown(activity, R.id.btApply));

        // Because cow exists, apply leads to WORD_DUPLICATE instead of saving.
        AppHost.waitFor("the duplicate screen", () -> AppHost.screen(activity) == Fragments.WORD_DUPLICATE);
        // tvOtherWord returns to the translate screen to enter a different word rather than merge
        // into cow.
        click(shown(activity, R.id.tvOtherWord));
        AppHost.waitFor("the translate screen again", () -> AppHost.screen(activity) == Fragments.TRANSLATE);
        ((EditText) shown(activity, R.id.etTranslateWord)).setText("goat");
        ((EditText) shown(activity, R.id.etTranslate)).setText("коза");
        click(shown(activity, R.id.frameAdd));
        click(shown(activity, R.id.btApply));

        AppHost.waitFor("the words", () -> AppHost.screen(activity) == Fragments.WORDS);
        waitForServer("save_words", () -> byField(call(token(email), "api/v1/sync/get_words?list_id=" + list, null), "word", "goat") != null);
        // The server is read again once goat exists, to inspect its translations.
        String translations = byField(call(token(email), "api/v1/sync/get_words?list_id=" + list, null), "word", "goat").get("translations").toString();
        // бурёнка was entered for cow before switching words, so goat must hold коза and not carry
        // that earlier translation over.
        assertTrue(translations, translations.contains("коза") && !translations.contains("бурёнка"));
    }

    @Test
    public void checkedWordsBecomeANewListThatReachesTheServer() throws Exception {
        String email = AppHost.newUser("Sergey");
        seedList(token(email), "Colours", 0, "red:красный", "blue:синий");
        MainActivity activity = loggedIn(email);
        openBulkEditor(activity, "Colours");

        // The footbar's apply opens a menu whose first item must leave both words selected, as the
        // server check below needs both in the copy.
        click(shown(activity, R.id.footbar).findViewById(R.id.btApply));
        pick(0);
        click(shown(activity, R.id.tvActions));
        // Item 1 of the actions menu turns the selection into a new list and asks for its name.
        pick(1);
        Dialog prompt = alert();
        field(prompt).setText("Colours copy");
        press(prompt, DialogInterface.BUTTON_POSITIVE);

        AppHost.waitFor("the new list", () -> AppHost.screen(activity) == Fragments.WORDLIST);
        assertEquals("Colours copy", ((TextView) shown(activity, R.id.tvName)).getText().toString());
        // Checked in two stages: the copy must first appear in get_lists, then its id is used to
        // read its words.
        waitForServer("the new list's words", () -> {
            JsonObject copy = byName(call(token(email), "api/v1/sync/get_lists", null), "Colours copy");
            // Returning false keeps polling while the copy is not on the server yet.
            if (copy == null) return false;
            String words = call(token(email), "api/v1/sync/get_words?list_id=" + copy.get("id").getAsString(), null).toString();
            return words.contains("red") && words.contains("blue");
        });
    }

    @Test
    public void deletingCheckedWordsRemovesThemHereAndOnTheServer() throws Exception {
        String email = AppHost.newUser("Anton");
        int list = seedList(token(email), "Fruit", 0, "pear:груша", "plum:слива");
        MainActivity activity = loggedIn(email);
        openBulkEditor(activity, "Fruit");

        click(shown(activity, R.id.footbar).findViewById(R.id.btApply));
        pick(0);
        click(shown(activity, R.id.tvActions));
        // Item 0 of the actions menu deletes the selected words.
        pick(0);

        AppHost.waitFor("the words gone", () -> !texts(activity).contains("pear") && !texts(activity).contains("plum"));
        // get_words returns a JSON array, so an empty one means both words were removed on the
        // server.
        waitForServer("remove_word", () -> call(token(email), "api/v1/sync/get_words?list_id=" + list, null).getAsJsonArray().size() == 0);
    }

    @Test
    public void importedTextBecomesWordsOfTheList() throws Exception {
        String email = AppHost.newUser("Vera");
        seedList(token(email), "Song", 0, "sun:солнце");
        MainActivity activity = loggedIn(email);
        openBulkEditor(activity, "Song");

        click(shown(activity, R.id.tvActions));
        // Item 5 of the actions menu opens the text import screen.
        pick(5);
        AppHost.waitFor("the import screen", () -> AppHost.screen(activity) == Fragments.TEXT_IMPORT);
        ((EditText) shown(activity, R.id.etImport)).setText("Hello, World! hello");
        click(shown(activity, R.id.btApply));

        // Import returns to the bulk editor, NEW_LIST_LE, where the words appear.
        AppHost.waitFor("back to the editor", () -> AppHost.screen(activity) == Fragments.NEW_LIST_LE);
        waitForTexts(activity, "hello", "world");
    }

    @Test
    public void publishingAListPutsItInTheCloudLibrary() throws Exception {
        String email = AppHost.newUser("Nina");
        seedList(token(email), "Travel phrases", 0, "ticket:билет");
        MainActivity activity = loggedIn(email);
        openList(activity, "Travel phrases");

        click(shown(activity, R.id.btUpload));
        // Idling lets the confirmation alert show before alert looks for it.
        AppHost.idle();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor("the content check", () -> AppHost.screen(activity) == Fragments.CHECK_CONTENT);
        click(shown(activity, R.id.tvContinue));
        AppHost.waitFor("the categories", () -> AppHost.screen(activity) == Fragments.SELECT_CATEGORY);
        // The categories load from the server, so Работа is waited for before it is tapped.
        waitForTexts(activity, "Работа");
        AppHost.tapRow(activity, "Работа");
        click(shown(activity, R.id.btApply));

        AppHost.waitFor("back on the list", () -> AppHost.screen(activity) == Fragments.WORDLIST);
        // The done toast confirms the publish finished before the server is searched.
        assertEquals(activity.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        // found under the category checked above (Id 4 in the library's seed)
        JsonElement found = call(token(email), "api/v1/lists/search", "terms=" + enc("Travel phrases") + "&filters=4");
        JsonObject published = byName(found.getAsJsonObject().get("lists"), "Travel phrases");
        assertNotNull(found.toString(), published);
        // list_id from the search result, not the user's own list id, identifies the published
        // copy; the read passes no token.
        JsonElement words = call(null, "api/v1/lists/words?list_id=" + published.get("list_id").getAsString(), null);
        assertTrue(words.toString(), words.toString().contains("ticket"));
        // After publishing the list screen swaps the upload button for cloud delete.
        AppHost.waitFor("the cloud-delete button", () -> shown(activity, R.id.btCloudDelete).isShown());
        assertFalse(shown(activity, R.id.btUpload).isShown());
    }

    @Test
    public void ratingMyCopyOfALibraryListThanksMe() throws Exception {
        String email = AppHost.newUser("Rita");
        listOnServer(token(email), "Семья", 1, false, "mother", "мама");
        MainActivity activity = loggedIn(email);
        openList(activity, "Семья");

        click(shown(activity, R.id.ratingView));
        // The rating dialog's tvOK submits the rating.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvOK));

        // A thank_you toast is the visible sign the rating was accepted.
        AppHost.waitFor("the thanks", () -> activity.getString(R.string.thank_you).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myVocabularyListsTheWordsIKnowOrPlayedAndTicksTheChosenOnes() throws Exception {
        // Fields per entry are word, translation, score and known; cheese gets the same values as
        // bread.
        MainActivity activity = myVocabulary("Gleb", "apple:яблоко:100:1", "bread:хлеб:30:0", "cheese:сыр:30:0");

        waitForTexts(activity, "apple", "яблоко", "bread", "хлеб");
        click(shown(activity, R.id.btEdit));
        // apple is ticked through its checkbox and bread through its word text, so both ways of
        // tapping a row are covered.
        finger(find(row(shown(activity), "apple"), CheckBox.class));
        finger(find(row(shown(activity), "bread"), "bread"));

        // cheese was never tapped, so it must stay unticked while the other two are ticked.
        assertTrue(ticked(activity, "apple") && ticked(activity, "bread") && !ticked(activity, "cheese"));
    }

    @Test
    public void sortingMyVocabularyByTheAlphabetOrdersTheLearnedAndTheKnownWordsTogether() throws Exception {
        // cherry and apple were learned in games (score 100), banana was marked as known: one category
        MainActivity activity = myVocabulary("Lida", "cherry:вишня:100:0", "banana:банан:30:1", "apple:яблоко:100:0");
        waitForTexts(activity, "apple", "banana", "cherry");

        click(shown(activity, R.id.btSort));
        // Item 0 of the sort menu sorts by the alphabet.
        AppHost.pick(0);

        List<String> shown = texts(activity);
        // Position in the screen's texts stands for row order, so apple, banana, cherry must come
        // in that order.
        assertTrue(shown.toString(), shown.indexOf("apple") < shown.indexOf("banana") && shown.indexOf("banana") < shown.indexOf("cherry"));
    }

    // ---- driving the app ----

    /**
     * A new user whose dictionary on the server holds these words ("word:translation:score:known"),
     * logged in, on My vocabulary.
     */
    private static MainActivity myVocabulary(String name, String... words) throws Exception {
        String email = AppHost.newUser(name);
        for (String w : words) {
            String[] p = w.split(":");
            // The translation is URL-encoded since it holds Cyrillic, but the word is sent raw, so
            // words passed here must not need encoding; creation_date is fixed at 1.
            call(token(email), "api/v1/sync/save_dict", "word=" + p[0] + "&translate=" + enc(p[1]) + "&score=" + p[2] + "&known=" + p[3] + "&creation_date=1");
        }
        MainActivity activity = loggedIn(email);
        click(activity.findViewById(R.id.btSettings));
        AppHost.waitFor("the settings", () -> AppHost.screen(activity) == Fragments.SETTINGS_MAIN);
        // My vocabulary is reached from settings, so the helper passes through SETTINGS_MAIN
        // first.
        click(shown(activity, R.id.setMyVocabulary));
        AppHost.waitFor("my vocabulary", () -> AppHost.screen(activity) == Fragments.VOCABULARY);
        return activity;
    }

    private static void openWords(MainActivity activity, String name) {
        openList(activity, name);
        // vgListEditor on the list screen opens its WORDS screen.
        click(shown(activity, R.id.vgListEditor));
        AppHost.waitFor("the words", () -> AppHost.screen(activity) == Fragments.WORDS);
    }

    private static void openBulkEditor(MainActivity activity, String name) {
        openWords(activity, name);
        click(shown(activity, R.id.btEdit));
        AppHost.waitFor("the bulk editor", () -> AppHost.screen(activity) == Fragments.NEW_LIST_LE);
        // The extra idle runs work posted as the editor opens, before callers tap its footbar or
        // actions.
        AppHost.idle();
    }

    /** A finger's tap: the nearest view that takes taps gets it. */
    private static void finger(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        AppHost.idle();
    }

    private static boolean ticked(MainActivity activity, String word) {
        // The row is found by its word and its checkbox state read.
        return find(row(shown(activity), word), CheckBox.class).isChecked();
    }

    private static List<String> texts(MainActivity activity) {
        // Only the fragment in R.id.container is read, so texts elsewhere in the activity don't
        // count.
        return AppHost.texts(activity.getSupportFragmentManager().findFragmentById(R.id.container).getView());
    }

    private static EditText field(Dialog dialog) {
        EditText found = find(dialog.getWindow().getDecorView(), EditText.class);
        // The assertion fails with a clear message instead of a NullPointerException at the
        // caller.
        assertNotNull("no text field in the dialog", found);
        return found;
    }

    private static void press(Dialog dialog, int which) {
        // The button is taken from whichever AlertDialog class the dialog is; any other dialog is
        // cast as the support one.
        android.widget.Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Idling runs the button's handler and what it posts before the test checks the screen.
        AppHost.idle();
    }

    // ---- the backend, as the user's account holds it ----
}
