/*
 * Two launch checks under Robolectric. A fresh start lands on the login pager and shows its tab
 * and field texts. Logging in as a new server user syncs and opens my lists, with Controller
 * holding that user's email.
 */
package su.priritia.linguacloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.fragments.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsToTheLoginScreenWithItsFieldsAndTabs() {
        MainActivity activity = AppHost.launch();

        assertEquals(Fragments.LOGIN_PAGER, AppHost.screen(activity));
        List<String> texts = AppHost.texts(activity.getWindow().getDecorView());
        // The assertion message is the whole list of texts on screen, so a failure shows what was
        // drawn instead.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Вход", "Регистрация", "[Имя]", "[E-mail]", "[Пароль]")));
    }

    @Test
    public void loggingInSyncsAndOpensMyLists() throws Exception {
        String email = AppHost.newUser("Anna");
        MainActivity activity = AppHost.launch();

        AppHost.logIn(activity, email, "secret1");

        AppHost.waitFor("the lists screen", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        // Checks that login stored the signed-in user in Controller, not just that the screen
        // changed.
        assertEquals(email, Controller.getInstance().getUser().email);
    }
}
