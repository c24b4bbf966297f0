/*
 * Robolectric tests of a list's words screen, study text and media, the achievements screen and
 * the profile photo flow, all on a tall screen set by the class's qualifiers. Each test seeds
 * words or links on the backend for a new user, logs in, and walks MainActivity's screens with the
 * helpers at the end. openWords and openText open a list's words and its text, mediaTab selects
 * the second tab, row finds a word's row and swipeOpen drags it open with synthetic touch events.
 * Results are checked on screen, in the app's DBController and in the server's sync replies.
 */
package su.priritia.linguacloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.view.words.WordItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static su.priritia.linguacloud.AppHost.*;

/**
 * A list's words, study text and media (JOBS.md J16, J18, J19, J20), my achievements (J25) and the
 * profile photo crop (J06).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WordsTest {
    @Test
    public void wordsShowUnderTheirHeadersSpeakAndSwipeToKnownOrDeleted() throws Exception {
        String email = AppHost.newUser("Alla");
        // Words are seeded as word:translation:number. spoon has no translation, so it falls under
        // the without-translation header, and with each number at 0 no known header shows yet.
        int list = AppHost.seedList(AppHost.token(email), "Kitchen", 0, "cup:чашка:0", "fork:вилка:0", "spoon");
        MainActivity activity = openWords(email, "Kitchen");
        waitForTexts(activity, "cup", "fork", "spoon", activity.getString(R.string.unknown_words), activity.getString(R.string.without_translate));
        assertFalse(AppHost.shows(activity, activity.getString(R.string.known_earlier)));

        // The play button speaks the row's word through the app's TTS, whose shadow keeps the last
        // text spoken.
        AppHost.click(row(activity, "cup").findViewById(R.id.btPlayPause));
        assertEquals("cup", shadowOf(Controller.getInstance().getTTS()).getLastSpokenText());

        // On an unknown word the revealed button reads i_know. Tapping it moves cup under the
        // known header, closes the swipe and, in time, sets known to 1 in the server's copy.
        SwipeRevealLayout swipe = swipeOpen(activity, "cup");
        assertEquals(activity.getString(R.string.i_know), ((TextView) swipe.findViewById(R.id.tvSwipeButton)).getText().toString());
        AppHost.click(swipe.findViewById(R.id.frameSwipeButton));
        waitForTexts(activity, activity.getString(R.string.known_earlier));
        assertFalse(((SwipeRevealLayout) row(activity, "cup").findViewById(R.id.swipeLayout)).isOpened());
        AppHost.waitForServer("cup known", () -> {
            JsonObject cup = byField(AppHost.call(AppHost.token(email), "api/v1/sync/get_words?list_id=" + list, null), "word", "cup");
            return cup != null && cup.has("known") && cup.get("known").getAsInt() == 1;
        });

        // A word without a translation reveals delete instead, and tapping it removes the row.
        swipe = swipeOpen(activity, "spoon");
        assertEquals(activity.getString(R.string.delete), ((TextView) swipe.findViewById(R.id.tvSwipeButton)).getText().toString());
        AppHost.click(swipe.findViewById(R.id.frameSwipeButton));
        AppHost.waitFor("spoon gone", () -> !AppHost.shows(activity, "spoon"));

        // Tapping the row's foreground opens the word editor.
        AppHost.click(row(activity, "fork").findViewById(R.id.rowFG));
        AppHost.waitFor("the word editor", () -> AppHost.screen(activity) == Fragments.TRANSLATE);
    }

    @Test
    public void applyingAnUnchangedWordKeepsEachOfItsTranslationsOnce() throws Exception {
        String email = AppHost.newUser("Olga");
        // One word with two translations separated by a slash. Applying the editor unchanged must
        // leave exactly 2 stored, not a second copy of each.
        AppHost.seedList(AppHost.token(email), "Cutlery", 0, "fork:вилка/вилы");
        MainActivity activity = openWords(email, "Cutlery");
        waitForTexts(activity, "fork");

        AppHost.click(row(activity, "fork").findViewById(R.id.rowFG));
        AppHost.waitFor("the word editor", () -> AppHost.screen(activity) == Fragments.TRANSLATE);
        waitForTexts(activity, "вилка", "вилы");
        AppHost.click(AppHost.shown(activity, R.id.btApply));

        AppHost.waitFor("the words", () -> AppHost.screen(activity) == Fragments.WORDS);
        assertEquals(2, DBController.getInstance().getTranslates(DBController.getInstance().getWordByWord("fork").getId()).size());
    }

    @Test
    public void aStudyTextIsKeptAndItsSelectedWordsJoinTheList() throws Exception {
        String email = AppHost.newUser("Boris");
        AppHost.seedList(AppHost.token(email), "Story", 0, "cat:кошка:0");
        MainActivity activity = AppHost.loggedIn(email);
        openList(activity, "Story");
        // Dog starts at index 10 and the string is 20 long, so the first selection is "Dog, Bird."
        // and the later selection from 2 to 5 is "cat".
        String story = "A cat saw Dog, Bird.";

        openText(activity);
        EditText text = (EditText) AppHost.shown(activity, R.id.etText);
        text.setText(story);
        text.setSelection(story.indexOf("Dog"), story.length());
        // The selection callback is driven by hand with null arguments before the import control
        // is clicked.
        text.getCustomSelectionActionModeCallback().onCreateActionMode(null, null);
        AppHost.click(AppHost.shown(activity, R.id.tvTextImport));
        AppHost.waitFor("the import", () -> activity.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast means the check after btBack sees only a toast shown on the way back.
        ShadowToast.reset();
        AppHost.click(AppHost.shown(activity, R.id.btBack));
        AppHost.waitFor("the list", () -> AppHost.screen(activity) == Fragments.WORDLIST);
        assertEquals(activity.getString(R.string.done), ShadowToast.getTextOfLatestToast());

        AppHost.click(AppHost.shown(activity, R.id.vgListEditor));
        AppHost.waitFor("the words", () -> AppHost.screen(activity) == Fragments.WORDS);
        // The imported words appear in lower case and without punctuation: "Dog, Bird." gives dog
        // and bird next to the seeded cat.
        waitForTexts(activity, "cat", "dog", "bird");
        activity.onBackPressed();
        AppHost.waitFor("the list", () -> AppHost.screen(activity) == Fragments.WORDLIST);

        openText(activity);
        EditText again = (EditText) AppHost.shown(activity, R.id.etText);
        // Reopening the editor shows the same text, so it was kept.
        AppHost.waitFor("the kept text", () -> story.equals(again.getText().toString()));
        again.setSelection(2, 5);
        // Choosing the toTranslate action on the selected "cat" opens the new-word screen.
        again.getCustomSelectionActionModeCallback().onActionItemClicked(null, new RoboMenuItem(R.id.toTranslate));
        AppHost.waitFor("the new word", () -> AppHost.screen(activity) == Fragments.NEW_WORD);
    }

    @Test
    public void theMediaEditorAttachesAYouTubeLinkAndACover() throws Exception {
        String email = AppHost.newUser("Vika");
        int list = AppHost.seedList(AppHost.token(email), "The Lion King", 0, "lion:лев:0");
        MainActivity activity = AppHost.loggedIn(email);
        openList(activity, "The Lion King");
        mediaTab(activity);
        AppHost.click(AppHost.shown(activity, R.id.btMediaEditor));
        AppHost.waitFor("the media editor", () -> AppHost.screen(activity) == Fragments.MEDIA_EDITOR);
        // tvSet is hidden until a link is attached, and shown once one is.
        assertFalse(AppHost.shown(activity, R.id.meLinkYoutube).findViewById(R.id.tvSet).isShown());

        AppHost.click(AppHost.shown(activity, R.id.meLinkYoutube));
        AppHost.waitFor("the YouTube search", () -> AppHost.screen(activity) == Fragments.YOUTUBE_SEARCH);
        String trailer = "The Lion King (1994) — trailer";
        waitForTexts(activity, trailer);
        // Tapping the search result and going back attaches it, and the server later lists a link
        // with that title.
        AppHost.tap(activity, trailer);
        AppHost.click(AppHost.shown(activity, R.id.btBack));
        AppHost.waitFor("the media editor", () -> AppHost.screen(activity) == Fragments.MEDIA_EDITOR);
        assertTrue(AppHost.shown(activity, R.id.meLinkYoutube).findViewById(R.id.tvSet).isShown());
        AppHost.waitForServer("the YouTube link", () -> byField(AppHost.call(AppHost.token(email), "api/v1/sync/get_links?list_id=" + list, null), "title", trailer) != null);

        AppHost.click(AppHost.shown(activity, R.id.meLinkCover));
        AppHost.waitFor("the covers", () -> AppHost.screen(activity) == Fragments.COVER_CHOOSE);
        ViewGroup covers = (ViewGroup) AppHost.shown(activity, R.id.recyclerView);
        // Two covers are offered: the first leaves the list's cover_image_url null, and the second
        // sets it to the expected URL, at once locally and later on the server.
        AppHost.waitFor("two covers", () -> covers.getChildCount() == 2);
        String cover = "https://i.ytimg.com/vi/lion-king/hqdefault.jpg";
        AppHost.click(covers.getChildAt(0));
        assertNull(DBController.getInstance().getWordList(list).getCover_image_url());
        AppHost.click(covers.getChildAt(1));
        assertEquals(cover, DBController.getInstance().getWordList(list).getCover_image_url());
        AppHost.waitForServer("the cover", () -> {
            // The list is found in get_lists by its id written as a string.
            JsonObject saved = byField(AppHost.call(AppHost.token(email), "api/v1/sync/get_lists", null), "id", String.valueOf(list));
            return saved.has("cover_image_url") && cover.equals(saved.get("cover_image_url").getAsString());
        });
        activity.onBackPressed();
        AppHost.waitFor("the media editor", () -> AppHost.screen(activity) == Fragments.MEDIA_EDITOR);
        AppHost.click(AppHost.shown(activity, R.id.tvMEDone));
        AppHost.waitFor("the list", () -> AppHost.screen(activity) == Fragments.WORDLIST);
        mediaTab(activity);
        // After tvMEDone the list's media tab shows the attached YouTube entry.
        waitForTexts(activity, "YouTube");
    }

    @Test
    public void aSeriesFoundInITunesNamesTheList() throws Exception {
        String email = AppHost.newUser("Fedya");
        String token = AppHost.token(email);
        // The list has a YouTube cover already: a result picked then also gives it its titles.
        AppHost.call(token, "api/v1/sync/save_list", "id=" + AppHost.seedList(token, "Friends Season 1", 0, "joke:шутка:0")
                + "&type=series&cover_media_type=YouTube");
        MainActivity activity = AppHost.loggedIn(email);
        openList(activity, "Friends Season 1");
        mediaTab(activity);
        AppHost.click(AppHost.shown(activity, R.id.btMediaEditor));
        AppHost.waitFor("the media editor", () -> AppHost.screen(activity) == Fragments.MEDIA_EDITOR);

        AppHost.click(AppHost.shown(activity, R.id.meLinkGooglePlay));
        // Picking "Friends, Season 1" and finishing must rename the list to "Friends", as read
        // from tvName.
        AppHost.waitFor("the iTunes search", () -> AppHost.screen(activity) == Fragments.I_TUNES);
        waitForTexts(activity, "Friends, Season 1");
        AppHost.tapRow(activity, "Friends, Season 1");
        AppHost.click(AppHost.shown(activity, R.id.btBack));
        AppHost.waitFor("the media editor", () -> AppHost.screen(activity) == Fragments.MEDIA_EDITOR);
        AppHost.click(AppHost.shown(activity, R.id.tvMEDone));
        AppHost.waitFor("the list", () -> AppHost.screen(activity) == Fragments.WORDLIST);
        assertEquals("Friends", ((TextView) AppHost.shown(activity, R.id.tvName)).getText().toString());
    }

    @Test
    public void mediaRowsOpenTheirLinksInOtherApps() throws Exception {
        String email = AppHost.newUser("Gosha");
        int list = AppHost.seedList(AppHost.token(email), "Yesterday", 0, "song:песня:0");
        String video = "https://www.youtube.com/watch?v=yesterday";
        String lyrics = "https://www.azlyrics.com/lyrics/beatles/yesterday.html";
        seedLink(email, list, "YouTube", "The Beatles — Yesterday", video);
        seedLink(email, list, "azlyrics", "Yesterday lyrics", lyrics);
        MainActivity activity = AppHost.loggedIn(email);
        openList(activity, "Yesterday");
        mediaTab(activity);
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) continue;

        // Both links show under their section headers, and the link typed azlyrics is shown as
        // AZLyrics.
        waitForTexts(activity, "ВИДЕО", "YouTube", "ТЕКСТЫ ПЕСЕН", "AZLyrics");
        AppHost.tap(activity, "AZLyrics");
        assertView(shadow.getNextStartedActivity(), lyrics);

        // The YouTube row first opens a clips screen inside the app, and the clip row then starts
        // a VIEW of the video URL.
        AppHost.tap(activity, "YouTube");
        AppHost.waitFor("the clips", () -> AppHost.screen(activity) == Fragments.VIDEOCLIPS);
        waitForTexts(activity, "The Beatles — Yesterday");
        AppHost.tap(activity, "The Beatles — Yesterday");
        assertView(shadow.getNextStartedActivity(), video);
    }

    @Test
    public void achievementsCountEachListsLearnedWordsAndSwitchToPoints() throws Exception {
        String email = AppHost.newUser("Dina");
        // Only the seeded words with 100 as their third field (go, run and sun) make the expected
        // 3. eat at 60 and sit at 0 do not count, and the total covers both lists.
        AppHost.seedList(AppHost.token(email), "Verbs", 0, "go:идти:100", "run:бежать:100", "eat:есть:60", "sit:сидеть:0");
        AppHost.seedList(AppHost.token(email), "Nouns", 0, "sun:солнце:100");
        MainActivity activity = AppHost.loggedIn(email);
        waitForTexts(activity, "Verbs", "Nouns");

        AppHost.click(activity.findViewById(R.id.btSettings));
        AppHost.waitFor("the settings", () -> AppHost.screen(activity) == Fragments.SETTINGS_MAIN);
        AppHost.click(AppHost.shown(activity, R.id.setMyAchievements));
        AppHost.waitFor("my achievements", () -> AppHost.screen(activity) == Fragments.MY_ACHIEVS);
        View total = AppHost.shown(activity, R.id.avTotal);
        waitForTexts(activity, "Verbs", "Nouns");
        AppHost.waitFor("3 learned words", () -> "3".equals(((TextView) total.findViewById(R.id.tvCount)).getText().toString()));

        // rbCup switches the total to points, and none have been earned yet.
        AppHost.click(AppHost.shown(activity, R.id.rbCup));
        AppHost.waitFor("no points yet", () -> "0".equals(((TextView) total.findViewById(R.id.tvCount)).getText().toString()));
    }

    @Test
    public void aPickedProfilePhotoIsCroppedAndUploaded() throws Exception {
        String email = AppHost.newUser("Egor");
        MainActivity activity = AppHost.loggedIn(email);
        AppHost.click(activity.findViewById(R.id.btSettings));
        AppHost.waitFor("the settings", () -> AppHost.screen(activity) == Fragments.SETTINGS_MAIN);
        AppHost.click(AppHost.shown(activity, R.id.setMyProfile));
        AppHost.waitFor("my profile", () -> AppHost.screen(activity) == Fragments.MY_PROFILE);

        AppHost.click(AppHost.shown(activity, R.id.profilePhoto));
        // The first item of the photo dialog opens the gallery as a chooser started for a result.
        android.widget.ListView items = ((android.app.AlertDialog) AppHost.alert()).getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        AppHost.idle();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 80 by 60 PNG is served from a fresh content URI as the picked image.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + AppHost.newId());
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The gallery answers, then the app comes back to the front.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppHost.waitFor("the crop screen", () -> AppHost.screen(activity) == Fragments.USER_PHOTO);

        // Confirming the crop uploads the photo, shows the success toast and returns to the
        // profile.
        AppHost.click(AppHost.shown(activity, R.id.tvButtonDone));
        AppHost.waitFor("back on my profile", () -> AppHost.screen(activity) == Fragments.MY_PROFILE);
        assertEquals(activity.getString(R.string.succes_upload), ShadowToast.getTextOfLatestToast());
        String userpic = AppHost.call(AppHost.token(email), "api/v1/user/profile", null).getAsJsonObject().get("Userpic").getAsString();
        try (InputStream in = new URL(userpic).openStream()) {
            // A JPEG's data opens with the bytes 0xFF 0xD8, so the stored userpic is a JPEG even
            // though a PNG was picked.
            assertEquals("a JPEG", 0xFF, in.read());
            assertEquals("a JPEG", 0xD8, in.read());
        }
    }

    // ---- driving the app ----

    private static MainActivity openWords(String email, String name) {
        MainActivity activity = AppHost.loggedIn(email);
        openList(activity, name);
        AppHost.click(AppHost.shown(activity, R.id.vgListEditor));
        AppHost.waitFor("the words", () -> AppHost.screen(activity) == Fragments.WORDS);
        return activity;
    }

    private static void openText(MainActivity activity) {
        AppHost.click(AppHost.shown(activity, R.id.vgTextEditor));
        AppHost.waitFor("the study text", () -> AppHost.screen(activity) == Fragments.TEXT_EDITOR_MY);
    }

    private static void mediaTab(MainActivity activity) {
        ((TabLayout) AppHost.shown(activity, R.id.tabLayout)).getTabAt(1).select();
        AppHost.idle();
    }

    /** The word row that shows this word. */
    private static WordItemView row(MainActivity activity, String word) {
        // find locates the view with this text inside the words list. Parents are climbed until a
        // WordItemView, so a hit on a child text resolves to its row.
        View view = find(AppHost.shown(activity, R.id.rvWords), word);
        while (view != null && !(view instanceof WordItemView)) view = (View) view.getParent();
        if (view == null) throw new AssertionError("no row " + word);
        return (WordItemView) view;
    }

    /** A finger drags the word's row to the right until its action button shows. */
    private static SwipeRevealLayout swipeOpen(MainActivity activity, String word) {
        SwipeRevealLayout swipe = (SwipeRevealLayout) row(activity, word).findViewById(R.id.swipeLayout);
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px in at half height. Four moves step 100 px and 20 ms apart (110,
        // 210, 310, 410), and the finger lifts at 410 px, 100 ms after touching down.
        float y = swipe.getHeight() / 2f, x = 10f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + 100 * i, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 400, y, 0));
        AppHost.idle();
        // The assertion names the word, so a failed drag says which row stayed closed.
        assertTrue(word + " opened", swipe.isOpened());
        return swipe;
    }

    private static void assertView(Intent started, String url) {
        // A tap that started nothing fails with the URL it was meant to open.
        if (started == null) throw new AssertionError("no activity started for " + url);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    // ---- the backend, as the user's account holds it ----

    private static void seedLink(String email, int list, String type, String title, String url) throws Exception {
        // Each link gets a fresh id, and type, title and URL are form-encoded with enc.
        AppHost.call(AppHost.token(email), "api/v1/sync/save_link", "id=" + AppHost.newId() + "&list_id=" + list
                + "&type=" + AppHost.enc(type) + "&title=" + AppHost.enc(title) + "&url=" + AppHost.enc(url));
    }
}
