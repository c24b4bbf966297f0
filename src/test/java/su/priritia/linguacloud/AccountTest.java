/*
 * Robolectric tests that drive MainActivity's account screens by typing into fields and clicking
 * views, then run the main looper through AppHost until the shown Fragments value or the latest
 * toast changes. Results are checked in the app (Controller's user, which views are shown) and
 * also on the backend over HTTP: token logs in and asserts Status 1, and profile reads the
 * account. Settings flows share a chain of helpers: loggedIn reaches the settings screen, open
 * taps one entry and waits for its screen, pinToRepeat reaches the PIN repeat step, and pin types
 * digits. Each test makes its own users from AppHost.newId, since the backend lives on between
 * tests in the JVM.
 */
package su.priritia.linguacloud;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.vk.sdk.VKServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.fragments.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and session (JOBS.md §1, J01-J07) through the login, profile and parent-control screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** AppHost.start() begins without AppHost.launch's fresh start. */
    @Before
    public void freshStart() {
        // freshStart clears the EventBus subscribers, the Controller's fields and the Realm store.
        // A test that goes through AppHost.start() directly therefore still begins on an empty
        // device.
        AppHost.freshStart();
    }

    // J01
    @Test
    public void registeringLogsTheNewUserInAndOffersParentControl() throws Exception {
        MainActivity activity = AppHost.launch();
        String name = "Reg" + AppHost.newId(), email = name.toLowerCase() + "@example.com";
        ((EditText) activity.findViewById(R.id.etName)).setText(name);
        ((EditText) activity.findViewById(R.id.etEmail2)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword2)).setText("secret9");
        View register = activity.findViewById(R.id.tvButtonReg);
        // With every field filled but the agreement box unticked, the register button must still
        // be disabled.
        assertFalse(register.isEnabled());

        ((CheckBox) activity.findViewById(R.id.cbAgree)).setChecked(true);
        assertTrue(register.isEnabled());
        register.performClick();

        // Registration replies over the network on another thread, so the looper is run until the
        // screen switches rather than idled once.
        AppHost.waitFor("parent control", () -> AppHost.screen(activity) == Fragments.PARENT_CTRL);
        assertTrue(activity.findViewById(R.id.tvSkip).isShown());
        assertEquals(email, Controller.getInstance().getUser().email);
        // The name is read back from the server through a fresh login with the typed password,
        // proving the account exists there and not only in the Controller.
        assertEquals(name, profile(token(email, "secret9")).get("Name").getAsString());
    }

    // J01: the server's refusal
    @Test
    public void registeringATakenEmailShowsTheServersReason() throws Exception {
        // newUser registers over HTTP with the password secret1, so the e-mail is already taken
        // before the app starts.
        String email = AppHost.newUser("Taken");
        MainActivity activity = AppHost.launch();
        ((EditText) activity.findViewById(R.id.etName)).setText("Other" + AppHost.newId());
        ((EditText) activity.findViewById(R.id.etEmail2)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword2)).setText("secret9");
        ((CheckBox) activity.findViewById(R.id.cbAgree)).setChecked(true);

        activity.findViewById(R.id.tvButtonReg).performClick();

        // The toast must equal the server's refusal text exactly.
        AppHost.waitFor("the refusal", () -> "Пользователь уже зарегистрирован".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Fragments.LOGIN_PAGER, AppHost.screen(activity));
        // token asserts Status 1, so this line fails unless the earlier account still logs in with
        // secret1, which shows the refused registration changed nothing.
        token(email, "secret1");
    }

    // J01: the name check while typing
    @Test
    public void typingATakenNameSaysSo() throws Exception {
        // The name comes from the server's profile. For example, newUser("Named") with id
        // 100000005 gives the name Named100000005.
        String taken = profile(token(AppHost.newUser("Named"), "secret1")).get("Name").getAsString();
        MainActivity activity = AppHost.launch();

        ((EditText) activity.findViewById(R.id.etName)).setText(taken);

        // Nothing is clicked: the name check is triggered by setting the text alone.
        AppHost.waitFor("the warning", () -> "name already exist".equals(ShadowToast.getTextOfLatestToast()));
    }

    // J02
    @Test
    public void aWrongPasswordShowsTheServersReasonAndStaysOnLogin() throws Exception {
        String email = AppHost.newUser("Wrong");
        MainActivity activity = AppHost.launch();

        AppHost.logIn(activity, email, "nope");

        AppHost.waitFor("the refusal", () -> "Неверный пароль".equals(ShadowToast.getTextOfLatestToast()));
        // The looper is idled once more after the toast, so any pending screen change runs before
        // the screen is asserted.
        AppHost.idle();
        assertEquals(Fragments.LOGIN_PAGER, AppHost.screen(activity));
    }

    // J02: the remembered account
    @Test
    public void theRememberedAccountLogsInAgainOnTheNextStart() throws Exception {
        String email = AppHost.newUser("Again");
        // start() is used rather than launch(), because launch would run freshStart again; the
        // second start below must find what this login stored.
        ActivityController<MainActivity> first = AppHost.start();
        AppHost.logIn(first.get(), email, "secret1");
        AppHost.waitFor("the lists screen", () -> AppHost.screen(first.get()) == Fragments.LISTS_AND_FOLDERS);
        // Ending the activity and clearing the Controller's login leaves only the stored account
        // for the next start to use.
        first.pause().stop().destroy();
        Controller.getInstance().clearLogin();

        MainActivity activity = AppHost.start().get();

        // No credentials are entered this time, so reaching the lists screen shows that the stored
        // account was logged in automatically.
        AppHost.waitFor("the lists screen again", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        assertEquals(email, Controller.getInstance().getUser().email);
    }

    // J03
    @Test
    public void socialButtonsHandOverToTheirSignInServices() {
        MainActivity activity = AppHost.launch();

        activity.findViewById(R.id.buttonVK1).performClick();
        Intent vk = shadowOf(activity).getNextStartedActivity();
        assertEquals(VKServiceActivity.class.getName(), vk.getComponent().getClassName());
        // The VK intent's "arg2" list holds the permissions requested, and it must include email.
        assertTrue(vk.getStringArrayListExtra("arg2").contains("email"));

        activity.findViewById(R.id.buttonFB1).performClick();
        Intent fb = shadowOf(activity).getNextStartedActivity();
        // The intent is the assertion message, so a failure shows which activity was started
        // instead.
        assertTrue(String.valueOf(fb), fb.getComponent().getClassName().startsWith("com.facebook."));

        activity.findViewById(R.id.buttonTW1).performClick();
        // The Twitter button starts no activity; its only trace is a log line, searched for across
        // every entry under the LoginPagerFragment tag.
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoginPagerFragment"))
            reported |= item.msg.contains("no Twitter here");
        assertTrue(reported);
        assertEquals(Fragments.LOGIN_PAGER, AppHost.screen(activity));
    }

    // J04
    @Test
    public void aForgottenPasswordIsReplacedByTheServer() throws Exception {
        String email = AppHost.newUser("Forgot");
        MainActivity activity = AppHost.launch();
        ((EditText) activity.findViewById(R.id.etEmail1)).setText(email);

        activity.findViewById(R.id.tvForgotPass).performClick();
        // The positive button of the confirmation dialog sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppHost.waitFor("the toast", () -> activity.getString(R.string.new_pass_to_email).equals(ShadowToast.getTextOfLatestToast()));
        // A Status of 0 for the old password secret1 shows the password was replaced; token cannot
        // be used here because it asserts Status 1.
        assertEquals(0, AppHost.call(null, "api/v1/user/login", "email=" + AppHost.enc(email) + "&password=secret1").getAsJsonObject().get("Status").getAsInt());
    }

    // J01, J04: the e-mail format is checked before anything is sent
    @Test
    public void aMalformedEmailIsRefusedOnBothPages() {
        MainActivity activity = AppHost.launch();
        // The expected message is read from the app's resources, so the test follows whatever
        // string the app shows.
        String incorrect = activity.getString(R.string.incorrect_email);
        ((EditText) activity.findViewById(R.id.etEmail1)).setText("not-an-email");
        activity.findViewById(R.id.tvForgotPass).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A single idle is enough, since no server reply is awaited.
        AppHost.idle();
        assertEquals(incorrect, ShadowToast.getTextOfLatestToast());

        // The toast is cleared so the second assertion cannot pass on the first page's message.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.etName)).setText("Bad" + AppHost.newId());
        ((EditText) activity.findViewById(R.id.etEmail2)).setText("bad@");
        ((EditText) activity.findViewById(R.id.etPassword2)).setText("secret9");
        ((CheckBox) activity.findViewById(R.id.cbAgree)).setChecked(true);
        activity.findViewById(R.id.tvButtonReg).performClick();
        // The toast is checked right after the click with no idling, so it must be raised during
        // the click itself.
        assertEquals(incorrect, ShadowToast.getTextOfLatestToast());
        assertEquals(Fragments.LOGIN_PAGER, AppHost.screen(activity));
    }

    // J05 (with J06's "require password" switch)
    @Test
    public void signingOutListsTheSavedAccountAndPickingItPrefillsTheLogin() throws Exception {
        String email = AppHost.newUser("Switch");
        MainActivity activity = loggedIn(email);
        // The switch is set before signing out; the asserts below expect the picked account to
        // come back without a password filled in.
        open(activity, R.id.setMyProfile, Fragments.MY_PROFILE);
        ((Switch) activity.findViewById(R.id.swReqPassword)).setChecked(true);

        activity.findViewById(R.id.tvButtonExit).performClick();
        AppHost.waitFor("the saved accounts", () -> AppHost.screen(activity) == Fragments.LOGIN_AS_USER);
        RecyclerView accounts = activity.findViewById(R.id.rcAuthUsers);
        // Exactly two adapter items are expected after this single account signs out.
        assertEquals(2, accounts.getAdapter().getItemCount());
        // Idling lets the RecyclerView lay out its rows before getChildAt(0) is read.
        AppHost.idle();
        accounts.getChildAt(0).findViewById(R.id.llRoot).performClick();

        // The check also waits for etEmail1, because the screen type can change before the login
        // fields exist.
        AppHost.waitFor("the login", () -> AppHost.screen(activity) == Fragments.LOGIN_PAGER
                && activity.findViewById(R.id.etEmail1) != null);
        assertEquals(email, ((EditText) activity.findViewById(R.id.etEmail1)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.etPassword1)).getText().toString());
        // After signing out, the Controller holds no user until the login completes.
        assertEquals(null, Controller.getInstance().getUser());
    }

    // J06
    @Test
    public void aNewNameIsSentWhenLeavingMyProfile() throws Exception {
        String email = AppHost.newUser("Named");
        MainActivity activity = loggedIn(email);
        open(activity, R.id.setMyProfile, Fragments.MY_PROFILE);
        String name = "Renamed" + AppHost.newId();

        ((EditText) activity.findViewById(R.id.etProfileName)).setText(name);
        // The toolbar's icon buttons take taps on their inner background view.
        activity.findViewById(R.id.btBack).findViewById(R.id.vgBackground).performClick();

        AppHost.waitFor("the settings", () -> AppHost.screen(activity) == Fragments.SETTINGS_MAIN);
        // The Controller's name is waited for separately, because it may update after the screen
        // has already switched.
        AppHost.waitFor("the new name", () -> name.equals(Controller.getInstance().getUser().name));
        assertEquals(name, profile(token(email, "secret1")).get("Name").getAsString());
    }

    // J06: password
    @Test
    public void changingThePasswordNeedsMatchingEntries() throws Exception {
        String email = AppHost.newUser("Pass");
        MainActivity activity = loggedIn(email);
        open(activity, R.id.setMyProfile, Fragments.MY_PROFILE);
        activity.findViewById(R.id.tvEditPassword).performClick();
        AppHost.waitFor("the password screen", () -> AppHost.screen(activity) == Fragments.CHANGE_PASS);
        ((EditText) activity.findViewById(R.id.etOldPass)).setText("secret1");
        ((EditText) activity.findViewById(R.id.etNewPass)).setText("secret2");
        ((EditText) activity.findViewById(R.id.etConfirmNewPass)).setText("secret3");

        activity.findViewById(R.id.tvUpdatePass).performClick();
        // A mismatch is caught locally: the toast is there right after the click, with nothing
        // sent.
        assertEquals(activity.getString(R.string.passwords_not_match), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etConfirmNewPass)).setText("secret2");
        activity.findViewById(R.id.tvUpdatePass).performClick();
        AppHost.waitFor("the change", () -> activity.getString(R.string.password_change).equals(ShadowToast.getTextOfLatestToast()));
        AppHost.waitFor("my profile", () -> AppHost.screen(activity) == Fragments.MY_PROFILE);
        // This line fails unless the server now accepts secret2.
        token(email, "secret2");
    }

    // J07
    @Test
    public void turningParentControlOnSendsThePinAndAsksForItAfterwards() throws Exception {
        String email = AppHost.newUser("Parent");
        MainActivity activity = pinToRepeat(email);
        // Repeating the same PIN as pinToRepeat entered moves on to the parent's e-mail step.
        pin(activity, "1234");
        AppHost.waitFor("the parent's e-mail", () -> AppHost.screen(activity) == Fragments.ENTER_EMAIL_PC);
        ((EditText) activity.findViewById(R.id.etEmailPC)).setText("galina.ostrova.post.test");
        activity.findViewById(R.id.tvDone).performClick();
        AppHost.idle();
        // An address without @ is refused at once, and the screen stays on the e-mail step.
        assertEquals("Неверный e-mail", ShadowToast.getTextOfLatestToast());
        assertEquals(Fragments.ENTER_EMAIL_PC, AppHost.screen(activity));
        ((EditText) activity.findViewById(R.id.etEmailPC)).setText("mum@example.com");
        activity.findViewById(R.id.tvDone).performClick();

        AppHost.waitFor("the settings", () -> AppHost.screen(activity) == Fragments.SETTINGS_MAIN);
        JsonObject onServer = profile(token(email, "secret1"));
        // The server marks the account as a kid's and stores the parent's e-mail.
        assertTrue(onServer.get("IsKid").getAsBoolean());
        assertEquals("mum@example.com", onServer.get("ParentEmail").getAsString());

        activity.findViewById(R.id.setParentControl).performClick();
        // Once parent control is on, the settings entry leads to the PIN check instead of straight
        // to parent control.
        AppHost.waitFor("the PIN check", () -> AppHost.screen(activity) == Fragments.ENTER_PASS_PC);
        pin(activity, "1234");
        AppHost.waitFor("parent control", () -> AppHost.screen(activity) == Fragments.PARENT_CTRL);
        // After the correct PIN, only the turn-off option is shown.
        assertTrue(activity.findViewById(R.id.pcTurnOfPass).isShown());
        assertFalse(activity.findViewById(R.id.pcTurnOnPass).isShown());
    }

    // J07: a repeated PIN that does not match starts over
    @Test
    public void aPinRepeatedWronglyIsAskedForAgain() throws Exception {
        String email = AppHost.newUser("Pin");
        MainActivity activity = pinToRepeat(email);

        // 4321 differs from the 1234 entered by pinToRepeat.
        pin(activity, "4321");

        assertEquals(activity.getString(R.string.passwords_not_match), ShadowToast.getTextOfLatestToast());
        // tvDesc becoming visible again marks the first-entry step; pinToRepeat waits for it to
        // turn INVISIBLE at the repeat step.
        AppHost.waitFor("a new first entry", () -> activity.findViewById(R.id.tvDesc).isShown());
        assertEquals(Fragments.ENTER_PASS_PC, AppHost.screen(activity));
        // A failed repeat sends nothing, so the account is still not a kid's on the server.
        assertFalse(profile(token(email, "secret1")).get("IsKid").getAsBoolean());
    }

    // J07: the gate refuses a wrong PIN
    @Test
    public void aWrongPinKeepsParentControlShut() throws Exception {
        String email = AppHost.newUser("Kid");
        // Parent control is set straight on the backend; %40 is the form-encoded @ of the parent's
        // e-mail.
        AppHost.call(token(email, "secret1"), "api/v1/user/set_parent", "parent_password=1234&parent_email=mum%40example.com");
        MainActivity activity = loggedIn(email);
        open(activity, R.id.setParentControl, Fragments.ENTER_PASS_PC);

        pin(activity, "9999");

        AppHost.waitFor("the refusal", () -> activity.getString(R.string.incorrect_pc_pass).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Fragments.ENTER_PASS_PC, AppHost.screen(activity));
        // After a wrong PIN the field is emptied, ready for a new entry.
        assertEquals("", ((EditText) activity.findViewById(R.id.tvInputPassword)).getText().toString());
    }

    private static MainActivity loggedIn(String email) {
        // AppHost.loggedIn starts a fresh device, logs in with secret1 and waits for my lists and
        // the end of the first sync; this wrapper then opens the settings.
        MainActivity activity = AppHost.loggedIn(email);
        activity.findViewById(R.id.btSettings).performClick();
        AppHost.waitFor("the settings", () -> AppHost.screen(activity) == Fragments.SETTINGS_MAIN);
        return activity;
    }

    /** Taps a settings entry and waits for the screen it opens. */
    private static void open(MainActivity activity, int entry, Fragments screen) {
        // Waiting for settings first lets open follow a step that is still returning to the
        // settings screen.
        AppHost.waitFor("the settings", () -> AppHost.screen(activity) == Fragments.SETTINGS_MAIN);
        activity.findViewById(entry).performClick();
        AppHost.waitFor(screen.name(), () -> AppHost.screen(activity) == screen);
    }

    /** Parent control being turned on: the first PIN, 1234, entered, and its repeat asked for. */
    private static MainActivity pinToRepeat(String email) {
        MainActivity activity = loggedIn(email);
        open(activity, R.id.setParentControl, Fragments.PARENT_CTRL);
        activity.findViewById(R.id.pcTurnOnPass).performClick();
        pin(activity, "1234");
        // The description turning INVISIBLE marks the repeat step.
        AppHost.waitFor("the repeat", () -> activity.findViewById(R.id.tvDesc).getVisibility() == View.INVISIBLE);
        return activity;
    }

    /**
     * No button is clicked, so the PIN screen must act on the text change alone.
     */
    private static void pin(MainActivity activity, String digits) {
        ((EditText) activity.findViewById(R.id.tvInputPassword)).setText(digits);
    }

    /** Logs in on the backend's HTTP API; fails unless the password is accepted. */
    private static String token(String email, String password) throws Exception {
        // Both values are URL-encoded, as the form body requires.
        JsonObject login = AppHost.call(null, "api/v1/user/login", "email=" + AppHost.enc(email) + "&password=" + AppHost.enc(password)).getAsJsonObject();
        // The whole reply is the assertion message, so a refusal shows the server's answer.
        assertEquals(login.toString(), 1, login.get("Status").getAsInt());
        return login.get("Token").getAsString();
    }

    private static JsonObject profile(String token) throws Exception {
        // A null form makes AppHost.call send a GET, with the token as a "token" header.
        return AppHost.call(token, "api/v1/user/profile", null).getAsJsonObject();
    }
}
