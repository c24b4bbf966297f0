/*
 * Exercises the cloud library: search as you type and by category, previewing and saving a found
 * list, downloading a folder, a paid list's price screen and the premium screen. Tests log in a
 * fresh user and most start from search, which waits for the library's root folder before anything
 * is typed. Saved lists are checked in the device database through DBController, counting copies
 * of a name before and after an action so lists already stored don't affect the result. The shared
 * Controller singleton holds search filters and the premium state, so the filter test clears its
 * filters in finally.
 */
package su.priritia.linguacloud;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.fragments.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static su.priritia.linguacloud.AppHost.*;

/** A phone-sized screen: on the default small one the list screens leave their word lists no room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LibraryTest {

    @Test
    public void searchFindsLibraryListsAsYouTypeAndByCategory() throws Exception {
        MainActivity activity = search(AppHost.newUser("Lena"));
        try {
            // Typing "the" must show both titles before a category narrows them.
            type(activity, "the");
            waitForTexts(activity, "The Lion King", "Yesterday");

            click(shown(activity, R.id.filterCheck));
            AppHost.waitFor("the filters", () -> AppHost.screen(activity) == Fragments.FILTER && shows(activity, "Песни"));
            // Choosing the Песни row and applying sets a category filter for the next search.
            tapRow(activity, "Песни");
            click(shown(activity, R.id.btApply));
            AppHost.waitFor("the search screen", () -> AppHost.screen(activity) == Fragments.SEARCH);
            // The search is typed again after returning, so the results shown come from a query
            // run with the filter set.
            type(activity, "the");

            // The wait passes only when the song remains and the other title is gone, proving the
            // category narrowed the results.
            AppHost.waitFor("songs only", () -> shows(activity, "Yesterday") && !shows(activity, "The Lion King"));
        } finally {
            // Controller is a singleton, so a filter left here would carry into later tests in the
            // same process.
            Controller.getInstance().setFilters(new ArrayList<>());
        }
    }

    @Test
    public void aFoundListIsPreviewedAndSavedToMyListsWithItsWords() throws Exception {
        MainActivity activity = search(AppHost.newUser("Mila"));
        openFound(activity, "цвет", "Цвета");
        AppHost.waitFor("the preview", () -> AppHost.screen(activity) == Fragments.WORDLIST_ONLINE);
        // The preview must show words with their translations and the save button before it is
        // tapped.
        waitForTexts(activity, "red", "красный", "blue", "синий; голубой", "Сохранить в мои списки");
        click(shown(activity, R.id.tvSaveToMyLists));

        // dialogTexts reads every showing dialog, so the confirmation is found even under another
        // dialog.
        AppHost.waitFor("the saved dialog", () -> dialogTexts().contains("Список сохранён в ваши списки"));
        waitForTexts(activity, "Вернуться к моим спискам");
        // After saving, the same view reads Вернуться к моим спискам and is tapped a second time
        // to reach my lists instead of saving again.
        click(shown(activity, R.id.tvSaveToMyLists));
        AppHost.waitFor("my lists", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        waitForTexts(activity, "Цвета");
        tapRow(activity, "Цвета");
        AppHost.waitFor("the saved list", () -> AppHost.screen(activity) == Fragments.WORDLIST);
        // The word count on the saved list shows its words were stored with it, not only its name.
        waitForTexts(activity, "6 слова");
    }

    @Test
    public void aLibraryFolderIsBrowsedAndDownloadedToMyLists() throws Exception {
        MainActivity activity = search(AppHost.newUser("Nina"));
        waitForTexts(activity, "Английский для начинающих");

        tapRow(activity, "Английский для начинающих");
        AppHost.waitFor("the folder", () -> AppHost.screen(activity) == Fragments.FOLDER_ONLINE);
        waitForTexts(activity, "Дом и быт", "Семья", "Еда");
        // The download button may appear only after the folder's content loads, so it is waited
        // for rather than assumed.
        AppHost.waitFor("the download button", () -> shown(activity, R.id.btDownload).isShown());
        // Counting copies of Мой дом first lets the wait below notice a new copy even if the
        // device already had one.
        int stored = Collections.frequency(myListNames(), "Мой дом");
        click(shown(activity, R.id.btDownload));

        AppHost.waitFor("the download dialog", () -> dialogTexts().contains("Папка загружается в ваши списки"));
        ShadowDialog.getLatestDialog().dismiss();
        // My lists shows what is stored when it opens (it redraws only after a sync).
        AppHost.waitFor("the stored lists", () -> Collections.frequency(myListNames(), "Мой дом") > stored);
        click(shown(activity, R.id.tvBackToMyLists));
        AppHost.waitFor("my lists", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        waitForTexts(activity, "Английский для начинающих");
        tapRow(activity, "Английский для начинающих");
        // The downloaded copy opens as the local FOLDER screen rather than FOLDER_ONLINE, and must
        // hold the same three lists.
        AppHost.waitFor("the downloaded folder", () -> AppHost.screen(activity) == Fragments.FOLDER);
        waitForTexts(activity, "Дом и быт", "Семья", "Еда");
    }

    @Test
    public void aPaidListOpensItsPriceScreenAndAnUnpaidPurchaseDownloadsNothing() throws Exception {
        MainActivity activity = search(AppHost.newUser("Olga"));
        openFound(activity, "переписка", "Деловая переписка");
        AppHost.waitFor("the price screen", () -> AppHost.screen(activity) == Fragments.PAID_FOLDER);
        // These texts confirm the price screen shows the folder's name and the restore option.
        waitForTexts(activity, "Платная папка", "Деловая переписка", "1", "8", "Восстановить покупку");
        AppHost.waitFor("the buy button", () -> shown(activity, R.id.tvBottomButton).isShown());

        // The count before the purchase attempt is the baseline that must not change.
        int stored = Collections.frequency(myListNames(), "Деловая переписка");
        click(shown(activity, R.id.tvBottomButton));
        // With no event to wait for, twenty rounds of idle plus 50 ms sleeps give background work
        // about a second to act on the tap.
        for (int k = 0; k < 20; k++) {
            AppHost.idle();
            Thread.sleep(50);
        }
        // Staying on PAID_FOLDER with the same count shows the unpaid purchase neither moved on
        // nor stored the list.
        assertEquals(Fragments.PAID_FOLDER, AppHost.screen(activity));
        assertEquals(stored, Collections.frequency(myListNames(), "Деловая переписка"));
    }

    @Test
    public void premiumScreenOpensFromSettingsWithoutAPurchase() throws Exception {
        MainActivity activity = AppHost.launch();
        // Logs in through the login screen with a password instead of loggedIn, then waits for the
        // lists screen itself.
        AppHost.logIn(activity, AppHost.newUser("Pola"), "secret1");
        AppHost.waitFor("the lists screen", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        click(activity.findViewById(R.id.btSettings));
        AppHost.waitFor("settings", () -> AppHost.screen(activity) == Fragments.SETTINGS_MAIN);
        click(shown(activity, R.id.setPremium));
        AppHost.waitFor("premium", () -> AppHost.screen(activity) == Fragments.PREMIUM);
        // The billing stand-in knows no plans: the description stays alone and nothing is bought.
        waitForTexts(activity, "Премиум-подписка", "Премиум открывает все списки и игры без ограничений", "Расскажите о нас друзьям");
        // Opening the premium screen alone leaves the account without premium.
        assertFalse(Controller.getInstance().isPremium());
    }

    // J30: the tab of my own lists
    @Test
    public void theMyListsTabFindsMyListsAsYouTypeAndOpensOne() throws Exception {
        String email = AppHost.newUser("Vera");
        // One translated word is seeded so the list has content when it is opened.
        seedList(token(email), "Садовые инструменты", 0, "rake:грабли");
        MainActivity activity = search(email);
        ((View) AppHost.find(shown(activity, R.id.tabLayout), "Мои списки").getParent()).performClick();
        // The lowercase prefix must still find the capitalised list name for the tap below to hit
        // a row.
        type(activity, "садов");

        tapRow(activity, "Садовые инструменты");
        AppHost.waitFor("the list", () -> AppHost.screen(activity) == Fragments.WORDLIST);
    }

    /**
     * Every search test starts here: log in, open search, and wait for the library root before any
     * typing.
     */
    private static MainActivity search(String email) {
        MainActivity activity = loggedIn(email);
        click(shown(activity, R.id.btSearch));
        AppHost.waitFor("the search screen", () -> AppHost.screen(activity) == Fragments.SEARCH);
        // The library's root comes first; typed before it is there, a search can be shown over by it.
        waitForTexts(activity, "Английский для начинающих");
        return activity;
    }

    /** Types the search, waits for the found row and the rows' premium check, and taps the row. */
    private static void openFound(MainActivity activity, String typed, String name) {
        type(activity, typed);
        // The row must be on screen before premiumChecked, since that check concerns the shown
        // rows.
        waitForTexts(activity, name);
        premiumChecked();
        tapRow(activity, name);
    }

    private static void type(MainActivity activity, String text) {
        ((EditText) shown(activity, R.id.etSearch)).setText(text);
        AppHost.idle();
    }

    /**
     * Waits for the rows' first premium check: a tap while it is still running is never answered
     * (WhenReadyEmitter starts no second check), and a user takes longer than that to tap.
     */
    private static void premiumChecked() {
        // A non-null purchased map marks the first check finished.
        AppHost.waitFor("the premium check", () -> Controller.getInstance().getPremiumChecker().getMapPremiumListIdPurchased() != null);
    }

    /** The names of the lists stored on the device for the user. */
    private static List<String> myListNames() {
        List<String> names = new ArrayList<>();
        // Duplicate names appear once per list, which is what the Collections.frequency checks
        // count.
        for (WordList l : DBController.getInstance().getAllNonDeletedLists()) names.add(l.getName());
        return names;
    }

    /** The texts of the dialogs showing (another dialog may come up over the one looked for). */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        // Dialogs already closed are skipped, so only texts of dialogs still on screen count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) texts.addAll(AppHost.texts(dialog.getWindow().getDecorView()));
        return texts;
    }
}
