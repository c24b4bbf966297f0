package su.priritia.linguacloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import su.priritia.linguacloud.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app on Robolectric against the backend replacement; prints what the screen shows.
 * mvn -B -ntp -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = AppHost.launch();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        System.out.println("LinguaCloud, backend at " + AppHost.backend().baseUrl());
        for (String text : AppHost.texts(activity.getWindow().getDecorView())) System.out.println(text);
    }
}
