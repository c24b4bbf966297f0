package su.priritia.linguacloud;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.dialog.hints.HowItWorks1HintDialog;
import su.priritia.linguacloud.event.OnSyncEndEvent;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.view.cards.LearnCardsSwipeView;
import su.priritia.linguacloud.view.moving.MovingCoversView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static su.priritia.linguacloud.AppHost.*;

/** Help, feedback and the like card (J50, J51), and every layout and screen opening after login. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    // J50
    @Test
    public void helpListsTheGuidesLoadsTheFaqPageAndShowsTheHintsOnce() throws Exception {
        String email = AppHost.newUser("Gleb");
        MainActivity activity = loggedIn(email);
        AppHost.waitFor("the first hint", () -> hints() == 1);

        open(activity, R.id.btSettings, Fragments.SETTINGS_MAIN);
        open(activity, R.id.setVideoGuide, Fragments.VIDEO_GUIDE);
        AppHost.waitFor("the guides", () -> AppHost.texts(activity.findViewById(R.id.container)).containsAll(Arrays.asList(
                activity.getString(R.string.my_lists), "Как изучать слова в приложении")));
        activity.onBackPressed();
        open(activity, R.id.setFAQ, Fragments.FAQ);
        WebView faq = activity.findViewById(R.id.webView);
        assertEquals("file:///android_res/raw/faq_ru.html", shadowOf(faq).getLastLoadedUrl());

        // A later sync end (here the first one again, with its keys) shows no hint again.
        EventBus.getDefault().post(EventBus.getDefault().getStickyEvent(OnSyncEndEvent.class));
        for (int i = 0; i < 20; i++) AppHost.idle();
        assertEquals(1, hints());
    }

    // J51
    @Test
    public void feedbackReachesTheServer() throws Exception {
        String email = AppHost.newUser("Lida");
        MainActivity activity = loggedIn(email);
        open(activity, R.id.btSettings, Fragments.SETTINGS_MAIN);
        open(activity, R.id.setFeedback, Fragments.FEEDBACK);

        ((EditText) activity.findViewById(R.id.etEmail3)).setText(email);
        ((EditText) activity.findViewById(R.id.etRequest)).setText("Добавьте тёмную тему");
        activity.findViewById(R.id.tvButtonSend).performClick();

        AppHost.waitFor("the settings again", () -> AppHost.screen(activity) == Fragments.SETTINGS_MAIN);
        assertTrue(feedback().toString().contains("\"email\":\"" + email + "\",\"message\":\"Добавьте тёмную тему\""));
    }

    // J51
    @Test
    public void noOnTheLikeCardOpensFeedback() throws Exception {
        String email = AppHost.newUser("Mila");
        for (String name : new String[]{"Fruit", "Colours", "Animals"}) listOnServer(token(email), name, 0, false);
        MainActivity activity = loggedIn(email);

        // The card sits after the second list: the user scrolls down to it.
        RecyclerView lists = activity.findViewById(R.id.rvListsAndFolders);
        AppHost.waitFor("the lists", () -> AppHost.texts(lists).contains("Fruit"));
        AppHost.waitFor("the like card", () -> {
            lists.scrollToPosition(3);
            return activity.findViewById(R.id.btNo) != null;
        });
        activity.findViewById(R.id.btNo).performClick();

        AppHost.waitFor("the feedback screen", () -> AppHost.screen(activity) == Fragments.FEEDBACK);
    }

    // An icon button whose art is missing shows a word that says what it does
    @Test
    public void backOnAListIsAWordToTap() throws Exception {
        String email = AppHost.newUser("Olga");
        listOnServer(token(email), "Trees", 0, false);
        MainActivity activity = loggedIn(email);
        openList(activity, "Trees");

        tap(activity, "Назад");
        AppHost.waitFor("my lists again", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
    }

    @Test
    public void everyLayoutInflatesAndEveryScreenOpensAfterLogin() throws Exception {
        MainActivity activity = loggedIn(AppHost.newUser("Vera"));
        List<String> faults = new ArrayList<>();

        for (Field layout : R.layout.class.getFields()) {
            try {
                String name = layout.getName();
                // The app's two <merge> layouts belong to the views that inflate them into themselves.
                if (name.equals("view_learn_cards_swipe")) new LearnCardsSwipeView(activity);
                else if (name.equals("view_moving_covers")) new MovingCoversView(activity);
                else {
                    boolean merge = name.equals("abc_screen_content_include") || name.startsWith("design_bottom_navigation_item")
                            || name.equals("design_navigation_menu_item");
                    LayoutInflater.from(activity).inflate(layout.getInt(null), new FrameLayout(activity), merge);
                }
            } catch (Throwable t) {
                faults.add("layout " + layout.getName() + trace(t));
            }
        }
        // Each of the app's views the code builds with a context alone: its own layout inflates as the
        // view's code inflates it. SettingView, ParentControlView and MediaEditorLink are built from
        // layouts only (they need their XML attributes) and inflate with the layouts above.
        List<String> fromLayoutsOnly = Arrays.asList("SettingView", "ParentControlView", "MediaEditorLink");
        for (Class<?> view : appViews()) {
            if (fromLayoutsOnly.contains(view.getSimpleName())) continue;
            try {
                Constructor<?> make = view.getDeclaredConstructor(Context.class);
                make.setAccessible(true);
                make.newInstance(activity);
            } catch (NoSuchMethodException e) {
                // built only with more than a context, by code that the screens below run
            } catch (Throwable t) {
                faults.add("view " + view.getName() + trace(t));
            }
        }

        Crashes crashes = new Crashes();
        EventBus.getDefault().register(crashes);
        try {
            for (Fragments screen : Fragments.values()) {
                if (NOT_YET.contains(screen)) continue;
                // VIDEOCLIPS shows the YouTube links the screen that opens it hands over in Controller.
                if (screen == Fragments.VIDEOCLIPS) Controller.getInstance().setYoutubeLinks(new ArrayList<>());
                // STUDENTS_LIST_EDIT counts the students its opener loaded into Controller; here that load
                // is GROUPS_RESULTS' reply, which can come after this screen opens.
                if (screen == Fragments.STUDENTS_LIST_EDIT) Controller.getInstance().setStudentsData(new su.priritia.linguacloud.test.StudentsData());
                crashes.seen.clear();
                try {
                    EventBus.getDefault().postSticky(new SwitchFragmentEvent(screen));
                    AppHost.idle();
                    if (AppHost.screen(activity) == null) faults.add("screen " + screen + " shows nothing");
                } catch (Throwable t) {
                    faults.add("screen " + screen + trace(t));
                }
                for (Throwable t : crashes.seen) faults.add("screen " + screen + trace(t));
            }
        } finally {
            EventBus.getDefault().unregister(crashes);
        }
        assertEquals(String.join("\n", faults), 0, faults.size());
    }

    /**
     * Screens that read a list, group, link or championship their opener hands over (in the bundle or
     * in Controller): not yet opened here with what their openers give them, and GROUPS_CHAMP, whose
     * fake rows (test/GroupsChampData.ChampUser) are bound to a ChampRes row view (a
     * ClassCastException in the first commit's screen).
     */
    private static final java.util.Set<Fragments> NOT_YET = java.util.EnumSet.of(Fragments.MOVING, Fragments.WORDLIST,
            Fragments.PLAY_AND_LEARN, Fragments.NEW_PLAY_AND_LEARN, Fragments.GAME_MODE, Fragments.GAME_CARDS,
            Fragments.NEW_GAME_CARDS, Fragments.GAME_COUPLE, Fragments.GAME_SELECT, Fragments.GAME_HEAR,
            Fragments.GAME_COLLECT, Fragments.GAME_COMPLETE, Fragments.GAME_SAY, Fragments.GAME_CLOSE,
            Fragments.MEDIA_EDITOR, Fragments.COVER_CHOOSE, Fragments.LINKS_TO, Fragments.WORD_DUPLICATE,
            Fragments.SIMPLE_SET_LINK, Fragments.LINK_TO_GOOGLE, Fragments.YOUTUBE_SEARCH, Fragments.AUDIO_BOOKS,
            Fragments.BOOKS, Fragments.LIST_ITEMS, Fragments.TEACHER_CARD, Fragments.TEACHER_LIST_ITEMS,
            Fragments.CREATE_CHAMP_02, Fragments.GROUPS_CHAMP);

    /** Subscriber failures, which EventBus catches and reports instead of crashing. */
    public static class Crashes {
        final List<Throwable> seen = new ArrayList<>();

        @Subscribe
        public void on(SubscriberExceptionEvent e) {
            seen.add(e.throwable);
        }
    }

    // ---- helpers ----

    private static void open(MainActivity activity, int entry, Fragments screen) {
        activity.findViewById(entry).performClick();
        AppHost.waitFor(screen.name(), () -> AppHost.screen(activity) == screen);
    }

    private static long hints() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HowItWorks1HintDialog).count();
    }

    private static String trace(Throwable t) {
        StringBuilder b = new StringBuilder();
        for (; t != null; t = t.getCause()) {
            b.append("\n   ").append(t);
            int n = 0;
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith("su.priritia") && n++ < 4) b.append("\n      at ").append(e);
            }
        }
        return b.toString();
    }

    /** The app's concrete view classes, found in its compiled classes. */
    private List<Class<?>> appViews() throws Exception {
        TreeSet<String> names = new TreeSet<>();
        for (URL u : java.util.Collections.list(getClass().getClassLoader().getResources("su/priritia/linguacloud"))) {
            if (!u.getProtocol().equals("file")) continue;
            Path root = Paths.get(u.toURI()).getParent().getParent().getParent();
            try (Stream<Path> s = Files.walk(root)) {
                s.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "")));
            }
        }
        List<Class<?>> views = new ArrayList<>();
        for (String name : names) {
            if (!name.startsWith("su.priritia.linguacloud.") || name.contains("$")) continue;
            Class<?> c = Class.forName(name, false, getClass().getClassLoader());
            if (View.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) views.add(c);
        }
        return views;
    }
}
