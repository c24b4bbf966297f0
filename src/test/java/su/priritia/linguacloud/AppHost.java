package su.priritia.linguacloud;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import io.realm.Realm;
import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the start and the tests: the backend replacement on a free loopback port
 * (linguacloud.baseUrl points at it), what Android starts from the manifest before the first
 * screen, and the main looper run until the app has done what it was asked.
 */
final class AppHost {
    static Backend backend;
    /** Ids, names and e-mails the tests make: one counter, as the backend and the store outlive each test. */
    private static final java.util.concurrent.atomic.AtomicInteger COUNT = new java.util.concurrent.atomic.AtomicInteger(100_000_000);

    private AppHost() {
    }

    static Backend backend() {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("linguacloud.baseUrl", backend.baseUrl());
        }
        return backend;
    }

    /** Starts the app at its launcher activity, as a device does. */
    static MainActivity launch() {
        freshStart();
        return start().get();
    }

    /** Starts the app again on the same device, keeping what it stored; the controller ends it as a device does. */
    static ActivityController<MainActivity> start() {
        backend();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "su.priritia.linguacloud.FacebookInitProvider");
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return started;
    }

    /**
     * What a new install starts with. The JVM keeps the EventBus, Controller and Realm of earlier
     * tests, and their activities stay subscribed: each would sync again on this test's login.
     */
    static void freshStart() {
        try {
            java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object s : new ArrayList<>(((java.util.Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet()))
                if (s instanceof android.app.Activity || s instanceof android.support.v4.app.Fragment) EventBus.getDefault().unregister(s);
            // EventBus hands a main-thread event from another thread to the main looper as one message
            // and posts no other while that one is pending; the looper that an earlier test left was
            // emptied, so that message is gone: its events are dropped and the poster is let go.
            java.lang.reflect.Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Object mainPoster = poster.get(EventBus.getDefault());
            java.lang.reflect.Field queued = mainPoster.getClass().getDeclaredField("queue");
            queued.setAccessible(true);
            java.lang.reflect.Method poll = queued.getType().getDeclaredMethod("poll");
            poll.setAccessible(true);
            java.lang.reflect.Field active = mainPoster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            synchronized (mainPoster) { // as the poster's enqueue
                while (poll.invoke(queued.get(mainPoster)) != null) ;
                active.setBoolean(mainPoster, false);
            }
            // The 30 s update's tick lives on the main looper, which each test empties.
            java.lang.reflect.Field updater = su.priritia.linguacloud.helper.RuntimeUpdater.class.getDeclaredField("instance");
            updater.setAccessible(true);
            updater.set(null, null);
            java.lang.reflect.Constructor<Controller> make = Controller.class.getDeclaredConstructor();
            make.setAccessible(true);
            Controller fresh = make.newInstance();
            for (java.lang.reflect.Field f : Controller.class.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(Controller.getInstance(), f.get(fresh));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        EventBus.getDefault().removeAllStickyEvents();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    /** A number no other test has used in this JVM. */
    static int newId() {
        return COUNT.incrementAndGet();
    }

    /** The screen the container shows. */
    static Fragments screen(MainActivity activity) {
        android.support.v4.app.Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(shown instanceof BaseFragment)) return null;
        try {
            java.lang.reflect.Method type = BaseFragment.class.getDeclaredMethod("getFragmentType");
            type.setAccessible(true);
            return (Fragments) type.invoke(shown);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A user made on the backend as registration makes one; returns its e-mail. */
    static String newUser(String name) throws Exception {
        int n = newId();
        String email = name.toLowerCase() + n + "@example.com";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend().baseUrl() + "api/v1/user/register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("name=" + name + n + "&email=" + email + "&password=secret1").getBytes("UTF-8"));
        if (c.getResponseCode() != 200) throw new AssertionError("register: " + c.getResponseCode());
        c.getInputStream().close();
        return email;
    }

    /** Logs in on the login screen's first page, as a user types and taps. */
    static void logIn(MainActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail1)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword1)).setText(password);
        activity.findViewById(R.id.tvLogin).performClick();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network and Realm work runs on other threads), at most a minute. */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = realMillis() + 60000;
        try {
            while (!condition.call()) {
                if (realMillis() > end) throw new AssertionError("timed out waiting for " + what);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The wall clock: System.currentTimeMillis() here is the device's, which only idling moves on. */
    private static long realMillis() {
        return java.time.Instant.now().toEpochMilli();
    }

    /** The texts the screen shows, in view order; an empty field shows its hint in brackets. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) texts.add(text.getText().toString());
            else if (text instanceof EditText && text.getHint() != null) texts.add("[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    // ---- shared by the tests: the backend's HTTP side, as the app's server calls it ----

    /** A user's token, from logging in over HTTP. */
    static String token(String email) throws Exception {
        return call(null, "api/v1/user/login", "email=" + enc(email) + "&password=secret1")
                .getAsJsonObject().get("Token").getAsString();
    }

    /** A GET (form null) or form POST to the backend, with the user's token; the JSON reply. */
    static JsonElement call(String token, String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend().baseUrl() + path).openConnection();
        if (token != null) c.setRequestProperty("token", token);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return com.google.gson.JsonParser.parseString(in.useDelimiter("\\A").next());
        }
    }

    static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Puts a list of new words (word, translation, ...) into the user's account through the sync
     * routes, as another device of the user would; the first sync after login brings it.
     */
    static int listOnServer(String token, String name, int fromLibrary, boolean inPortion, String... pairs) throws Exception {
        int list = newId();
        call(token, "api/v1/sync/save_list", "id=" + list + "&_id=0&folder_id=0&number=0&name=" + enc(name)
                + "&game_type=0&repeat_score_limit=100&loaded_from_library=" + fromLibrary + "&is_deleted=0");
        JsonArray words = new JsonArray();
        for (int i = 0; i < pairs.length; i += 2) {
            JsonObject w = new JsonObject();
            w.addProperty("id", newId());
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
        call(token, "api/v1/sync/save_words", "words=" + enc(words.toString()));
        return list;
    }

    /** What users sent through user/feedback (the backend keeps it for no route to read). */
    static JsonArray feedback() throws Exception {
        java.lang.reflect.Field f = backend().getClass().getDeclaredField("feedback");
        f.setAccessible(true);
        synchronized (backend()) {
            return ((JsonArray) f.get(backend())).deepCopy();
        }
    }

    // ---- shared by the tests: driving the screens ----

    /** The app started and logged in as this user, on my lists once the first sync has ended. */
    static MainActivity loggedIn(String email) {
        MainActivity activity = launch();
        logIn(activity, email, "secret1");
        waitFor("my lists after the first sync", () -> screen(activity) == Fragments.LISTS_AND_FOLDERS
                && EventBus.getDefault().getStickyEvent(su.priritia.linguacloud.event.OnSyncEndEvent.class) != null);
        return activity;
    }

    /** The view with this id on the screen the container shows. */
    static View shown(MainActivity activity, int id) {
        View view = shown(activity).findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + screen(activity));
        return view;
    }

    /** Whether the window shows this text. */
    static boolean shows(MainActivity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Taps the view that shows this text, as a finger does: the nearest parent that listens takes it. */
    static void tap(MainActivity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View in, String text) {
        View view = find(in, text);
        if (view == null) throw new AssertionError("no " + text + " in " + texts(in));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** Clicks a view as a finger does; the app's icon buttons and rows take clicks on an inner view. */
    static void click(View view) {
        View target = clickable(view);
        if (target == null) throw new AssertionError("nothing listens under " + view);
        target.performClick();
        idle();
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A list with words ("word:translation:score", or a bare word without translations) saved as the app syncs it. */
    static int seedList(String token, String name, int folder, String... words) throws Exception {
        int list = newId();
        call(token, "api/v1/sync/save_list", "id=" + list + "&folder_id=" + folder + "&number=1&name=" + enc(name));
        JsonArray rows = new JsonArray();
        for (String w : words) {
            String[] parts = w.split(":");
            JsonObject row = new JsonObject();
            row.addProperty("id", newId());
            row.addProperty("list_id", list);
            row.addProperty("word", parts[0]);
            int score = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
            row.addProperty("score", score);
            row.addProperty("total_score", score);
            JsonArray translations = new JsonArray();
            for (String title : parts.length > 1 ? parts[1].split("/") : new String[0]) {
                JsonObject t = new JsonObject();
                t.addProperty("translation", title);
                translations.add(t);
            }
            row.add("translations", translations);
            rows.add(row);
        }
        if (rows.size() > 0) call(token, "api/v1/sync/save_words", "words=" + enc(rows.toString()));
        return list;
    }

    static JsonObject byName(JsonElement rows, String name) {
        return byField(rows, "name", name);
    }

    static JsonObject byField(JsonElement rows, String field, String value) {
        if (rows == null || !rows.isJsonArray()) return null;
        for (JsonElement e : rows.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && value.equals(o.get(field).getAsString())) return o;
        }
        return null;
    }

    /** Opens one of my lists from my lists, as the user taps its row. */
    static void openList(MainActivity activity, String name) {
        waitForTexts(activity, name);
        tap(activity, name);
        waitFor("the list " + name, () -> screen(activity) == Fragments.WORDLIST);
        idle();
    }

    /** Waits until the window shows all these texts. */
    static void waitForTexts(MainActivity activity, String... wanted) {
        java.util.List<String> all = java.util.Arrays.asList(wanted);
        waitFor(activity, all.toString(), () -> texts(activity.getWindow().getDecorView()).containsAll(all));
    }

    /** waitFor, telling the screen and its texts when it times out. */
    static void waitFor(MainActivity activity, String what, Callable<Boolean> condition) {
        try {
            waitFor(what, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on " + screen(activity) + " showing " + texts(activity.getWindow().getDecorView()));
        }
    }

    /** The screen the container shows. */
    static View shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    static RecyclerView list(MainActivity activity) {
        return find(shown(activity), RecyclerView.class);
    }

    /** The row of a shown list that shows the text, or null. */
    static View rowWith(MainActivity activity, String text) {
        idle();
        return rowWith(shown(activity), text);
    }

    static View rowWith(View view, String text) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowWith(((ViewGroup) view).getChildAt(i), text);
                if (row != null) return row;
            }
        }
        return null;
    }

    /** The row of a shown list under this view that shows the text; fails when there is none. */
    static View row(View in, String text) {
        View row = rowWith(in, text);
        if (row == null) throw new AssertionError("no row " + text + " in " + texts(in));
        return row;
    }

    static void tapRow(MainActivity activity, String text) {
        idle();
        click(row(shown(activity), text));
    }

    static void tapRow(MainActivity activity, int position) {
        try {
            waitFor("row " + position, () -> list(activity) != null && list(activity).getChildCount() > position);
        } catch (AssertionError e) {
            RecyclerView list = list(activity);
            throw new AssertionError(e.getMessage() + " on " + screen(activity) + (list == null ? "" : ": "
                    + list.getAdapter().getItemCount() + " items, " + list.getHeight() + " px high") + ", showing " + texts(shown(activity)));
        }
        click(list(activity).getChildAt(position));
    }

    /** The first view of this class in the tree. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The count on a bar button's sticker (stickerStudent, stickerTeacher), 0 while it is hidden. */
    static int badge(MainActivity activity, int sticker) {
        TextView count = activity.findViewById(sticker).findViewById(R.id.tvNotificationCount);
        return count.getVisibility() == View.VISIBLE ? Integer.parseInt(count.getText().toString()) : 0;
    }

    /** The alert dialog shown last. */
    static android.app.Dialog alert() {
        List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            android.app.Dialog d = dialogs.get(i);
            if (d.isShowing() && (d instanceof android.app.AlertDialog || d instanceof android.support.v7.app.AlertDialog)) return d;
        }
        throw new AssertionError("no alert among " + dialogs);
    }

    /** Chooses an entry of the list dialog shown last. */
    static void pick(int index) {
        idle();
        android.app.Dialog dialog = alert();
        android.widget.ListView items = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        idle();
    }

    /**
     * Runs the device clock on in seconds until the condition holds: sync writes wait in the app's
     * queue, which is sent every 10 s.
     */
    static void waitForServer(String what, Callable<Boolean> condition) throws Exception {
        long end = realMillis() + 60000;
        while (!condition.call()) {
            if (realMillis() > end) throw new AssertionError("timed out waiting for " + what + " on the server");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(50);
        }
    }
}
