/*
 * Robolectric tests of how lists, words, badges, notifications and links move between a test
 * backend and the app. Each test makes users and data on the server through AppHost helpers and
 * token-authenticated calls, drives MainActivity or a service, then waits for a screen, a text or
 * a server state. Several tests switch the emulated network with online(), which swaps the
 * ConnectivityManager's active network info. The private helpers at the end open links the way a
 * tap outside the app would, pick the newest dialog of a class and publish a list to the library.
 */
package su.priritia.linguacloud;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import su.priritia.linguacloud.activity.DeepLinkActivity;
import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.model.NotificationData;
import su.priritia.linguacloud.service.NotificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static su.priritia.linguacloud.AppHost.*;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Test
    public void listsMadeOnTheServerComeDownAtLogin() throws Exception {
        String email = AppHost.newUser("Syncer");
        // The server holds a one-word list before the app logs in, so the first sync has to fetch
        // it, and its word counter checked below reads 0 of 1.
        listOnServer(token(email), "Made elsewhere", 0, false, "cat", "кошка");

        MainActivity activity = loggedIn(email);

        AppHost.waitFor("the server's list", () -> shows(activity, "Made elsewhere"));
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("0 / 1 слово"));
    }

    // J08: the update every 30 s
    @Test
    public void aListMadeOnTheServerAfterLoginComesDownWithTheNextUpdate() throws Exception {
        String email = AppHost.newUser("Updater");
        MainActivity activity = loggedIn(email);
        // The list is created only after login, so it can arrive only through a later update,
        // which the test waits for with waitForServer rather than waitFor.
        listOnServer(token(email), "Made later", 0, false, "owl", "сова");

        waitForServer("the runtime update", () -> shows(activity, "Made later"));
    }

    @Test
    public void aListWithWordsMadeOfflineIsQueuedAndReachesTheServerWhenBackOnline() throws Exception {
        String email = AppHost.newUser("Offline");
        String token = token(email);
        MainActivity activity = loggedIn(email);
        // A fresh id makes the name unique, so the contains checks on the server's replies below
        // match only this list.
        String name = "Offline " + AppHost.newId();
        // The network goes off before the list is made, so the new list and its word are created
        // while offline.
        online(false);

        click(shown(activity, R.id.btAdd));
        AppHost.idle();
        // The add menu is a platform AlertDialog, and its second item (index 1) leads to the name
        // prompt, which is a support-library AlertDialog.
        shadowOf(latest(android.app.AlertDialog.class)).clickOnItem(1);
        AppHost.idle();
        android.support.v7.app.AlertDialog prompt = latest(android.support.v7.app.AlertDialog.class);
        find(prompt.getWindow().getDecorView(), EditText.class).setText(name);
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the new list", () -> AppHost.screen(activity) == Fragments.WORDLIST);
        click(shown(activity, R.id.vgListEditor));
        AppHost.waitFor("its words", () -> AppHost.screen(activity) == Fragments.WORDS);
        click(shown(activity, R.id.btAddWord));
        AppHost.waitFor("the new word", () -> AppHost.screen(activity) == Fragments.NEW_WORD);
        ((EditText) shown(activity, R.id.etNewWordWord)).setText("river");
        click(shown(activity, R.id.btApply));
        AppHost.waitFor("the translations", () -> AppHost.screen(activity) == Fragments.TRANSLATE);
        ((EditText) shown(activity, R.id.etTranslate)).setText("река");
        // frameAdd is tapped after the translation is typed and before btApply, in that order.
        click(shown(activity, R.id.frameAdd));
        click(shown(activity, R.id.btApply));
        AppHost.waitFor("the list's words", () -> AppHost.screen(activity) == Fragments.WORDS && shows(activity, "river"));

        // Advancing the main looper's clock by 11 s runs any work posted there with a delay up to
        // that, before the queue count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(su.priritia.linguacloud.helper.OfflineQueueManager.count() > 0);
        // While offline the list exists only on the device: the queue is not empty and the
        // server's get_lists reply does not name it.
        assertTrue(!call(token, "api/v1/sync/get_lists", null).toString().contains(name));

        online(true);

        // Each poll moves the main looper on by one second, so delayed or repeating work posted
        // there can run between the server checks.
        AppHost.waitFor("the list on the server", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return call(token, "api/v1/sync/get_lists", null).toString().contains(name);
        });
        // The server's id for the list is found by matching the name in get_lists, and that id
        // then scopes the get_words query.
        String id = null;
        for (com.google.gson.JsonElement l : call(token, "api/v1/sync/get_lists", null).getAsJsonArray())
            if (name.equals(l.getAsJsonObject().get("name").getAsString())) id = l.getAsJsonObject().get("id").getAsString();
        // Copied into an effectively final local so the lambda below may capture it, as Java
        // requires.
        String listId = id;
        AppHost.waitFor("its word on the server", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return call(token, "api/v1/sync/get_words?list_id=" + listId, null).toString().contains("река");
        });
    }

    // J02: the remembered account with no network
    @Test
    public void anOfflineStartWithTheRememberedAccountShowsTheStoredLists() throws Exception {
        String email = AppHost.newUser("Offline start");
        listOnServer(token(email), "Kept lists", 0, false, "cat", "кошка");
        // The first run logs in online and waits until the list shows, which puts it on the
        // device.
        org.robolectric.android.controller.ActivityController<MainActivity> first = AppHost.start();
        AppHost.logIn(first.get(), email, "secret1");
        AppHost.waitFor("the stored list", () -> rowWith(first.get(), "Kept lists") != null);
        // The first activity goes through its full teardown and clearLogin is called before the
        // network is turned off and a second MainActivity starts.
        first.pause().stop().destroy();
        Controller.getInstance().clearLogin();
        online(false);

        MainActivity activity = AppHost.start().get();

        // With no network the list can come only from what the first run left on the device.
        AppHost.waitFor("the stored list offline", () -> rowWith(activity, "Kept lists") != null);
    }

    @Test
    public void aJoinRequestShowsOnTheTeacherBadge() throws Exception {
        String teacher = AppHost.newUser("Teacher");
        String pupil = AppHost.newUser("Pupil");
        // The teacher makes the group through the API, and the Id from the reply is what the
        // pupil's join request names.
        int group = call(token(teacher), "api/v1/groups/create", "name=Badge" + AppHost.newId())
                .getAsJsonObject().get("Id").getAsInt();
        MainActivity activity = loggedIn(teacher);
        // The baseline is read only after the badge reports a non-negative count, so the
        // comparison starts from a refreshed value.
        AppHost.waitFor("the first badge refresh", () -> badge(activity, R.id.stickerTeacher) >= 0);
        int before = badge(activity, R.id.stickerTeacher);

        call(token(pupil), "api/v1/groups/join_request", "group_id=" + group);
        // After the join request the lists button is tapped, and the teacher badge must then rise
        // by exactly one, e.g. from 0 to 1.
        activity.findViewById(R.id.btLists).performClick();

        AppHost.waitFor("the teacher badge", () -> badge(activity, R.id.stickerTeacher) == before + 1);
    }

    @Test
    public void anFcmDataMessagePostsANotificationThatOpensTheApp() {
        // FCM data messages carry string values, so the ids go in as "7", "3" and "5" and must
        // come out as the numbers 7, 3 and 5 in NotificationData.
        Map<String, String> data = new HashMap<>();
        data.put("champ_id", "7");
        data.put("is_new", "0");
        data.put("group_id", "3");
        data.put("list_id", "5");
        // The service is set up by Robolectric and fed the message directly, with no network or
        // Firebase involved.
        NotificationService service = Robolectric.setupService(NotificationService.class);

        service.onMessageReceived(new RemoteMessage(data, null));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted; its content intent, unwrapped through the
        // PendingIntent shadow, has to target MainActivity and carry the ids under the extra
        // "data".
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        NotificationData sent = (NotificationData) tap.getSerializableExtra("data");
        assertEquals(7, sent.champId);
        assertEquals(3, sent.groupId);
        assertEquals(5, sent.listId);
    }

    @Test
    public void aSharedListLinkOpensTheListAfterTheFirstSync() throws Exception {
        // The author publishes a one-word list, and another user opens its link, logs in and
        // should see that word on the library list screen.
        MainActivity activity = linkedLibraryList(AppHost.newUser("Linked"), published(token(AppHost.newUser("Author")), "Shared " + AppHost.newId(), "sun", "солнце"));

        AppHost.waitFor("its words", () -> shows(activity, "sun"));
    }

    @Test
    public void aLinkShorterThanTheAppsOwnAddressOpensMyLists() throws Exception {
        String email = AppHost.newUser("Sveta");
        // The link has the list path under localhost rather than under the backend's base address,
        // and the test expects it to end on the user's own lists, not a library list.
        MainActivity activity = openLink("http://localhost/s/list/1");
        AppHost.logIn(activity, email, "secret1");
        AppHost.waitFor("my lists", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
    }

    @Test
    public void sharingAPublishedListLinksToItsLibraryList() throws Exception {
        String email = AppHost.newUser("Sharer");
        String name = "Mine " + AppHost.newId();
        // shared is the library id returned by published, not the author's list id, so the
        // expected link ends with it, e.g. baseUrl + "s/list/" + 42 for library id 42.
        int shared = published(token(email), name, "star", "звезда");
        MainActivity activity = loggedIn(email);
        openList(activity, name);

        click(shown(activity, R.id.btReply));

        // The share button starts a chooser, and the link is the EXTRA_TEXT of the intent wrapped
        // inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(AppHost.backend().baseUrl() + "s/list/" + shared, link);
    }

    @Test
    public void ratingALibraryListReachesTheServer() throws Exception {
        String email = AppHost.newUser("Rater");
        int shared = published(token(AppHost.newUser("Writer")), "Rated " + AppHost.newId(), "moon", "луна");
        MainActivity activity = linkedLibraryList(email, shared);

        // The rating dialog is opened and confirmed with tvOK without picking stars, and the
        // server must then hold a rating of 4.0 for this user.
        activity.findViewById(R.id.ratingView).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();

        // The thanks toast marks the rating as sent, so the server is read only after it.
        AppHost.waitFor("the thanks", () -> "Спасибо!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4.0, call(token(email), "api/v1/lists/rate?list_id=" + shared, null)
                .getAsJsonObject().get("Rate").getAsDouble(), 0);
    }

    // ---- the device's and the server's side ----

    /** A library list's link tapped, then logging in as this user: the list's preview opens. */
    private static MainActivity linkedLibraryList(String email, int list) {
        // The link is the backend's base address, then s/list/, then the library id, the same form
        // the share button produces.
        MainActivity activity = openLink(AppHost.backend().baseUrl() + "s/list/" + list);
        AppHost.logIn(activity, email, "secret1");
        AppHost.waitFor("the library list", () -> AppHost.screen(activity) == Fragments.WORDLIST_ONLINE);
        return activity;
    }

    /** A link tapped outside the app: DeepLinkActivity hands it to MainActivity, which starts. */
    private static MainActivity openLink(String link) {
        AppHost.backend();
        AppHost.freshStart();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "su.priritia.linguacloud.FacebookInitProvider");
        // DeepLinkActivity gets an ACTION_VIEW intent for the link and must start another activity
        // and finish itself, and that started intent is what MainActivity is built from.
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent started = shadowOf(deepLink).getNextStartedActivity();
        assertTrue(deepLink.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Work posted during startup runs here, before the caller looks at screens or logs in.
        AppHost.idle();
        return activity;
    }

    /** The device's connection on or off, as Utils.isOnline sees it. */
    private static void online(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // On means a connected Wi-Fi NetworkInfo becomes the active network. Off sets the active
        // network to null.
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** The last shown dialog of this class (the first sync's hint dialogs may come in between). */
    private static <T extends Dialog> T latest(Class<T> type) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from newest to oldest. For example, with a support AlertDialog,
        // then a platform AlertDialog, then another dialog shown, asking for the platform class
        // returns the one at index 1.
        for (int i = shown.size() - 1; i >= 0; i--) if (type.isInstance(shown.get(i))) return type.cast(shown.get(i));
        // Fails the test when no shown dialog is of the class, listing every dialog that was
        // shown.
        throw new AssertionError("no " + type.getSimpleName() + " shown: " + shown);
    }

    /** A list published to the library by its author, who keeps it marked so; returns its library id. */
    private static int published(String token, String name, String... pairs) throws Exception {
        // The list is made on the server, uploaded to the library (the Id in that reply is the
        // library id), and then saved again with uploaded_to_cloud set to that id.
        int list = listOnServer(token, name, 0, false, pairs);
        int id = call(token, "api/v1/lists/upload", "list_id=" + list + "&adult=false")
                .getAsJsonObject().get("Id").getAsInt();
        call(token, "api/v1/sync/save_list", "id=" + list + "&uploaded_to_cloud=" + id);
        return id;
    }
}
