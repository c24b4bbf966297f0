package su.priritia.linguacloud;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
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
        backend();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "su.priritia.linguacloud.FacebookInitProvider");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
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
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend().baseUrl() + "api/v1/user/register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("name=" + name + System.nanoTime() + "&email=" + email + "&password=secret1").getBytes("UTF-8"));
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

    /** Runs the main looper until the condition holds (network and Realm work runs on other threads). */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
}
