package su.priritia.linguacloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.view.SearchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static su.priritia.linguacloud.AppHost.*;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Test
    public void teacherCreatesRenamesAndDeletesAGroup() throws Exception {
        String email = AppHost.newUser("Tina");
        MainActivity activity = loggedIn(email);
        String name = "Class " + AppHost.newId();

        activity.findViewById(R.id.btTeacher).performClick();
        await(activity, "the empty teacher screen", () -> AppHost.screen(activity) == Fragments.TEACHER_EMPTY);
        activity.findViewById(R.id.tvCreateGroup).performClick();
        enterText(name);
        await(activity, "the teacher's groups", () -> AppHost.screen(activity) == Fragments.LISTS_N_FOLDERS_TEACHER && shows(activity, name));
        tapRow(activity, name);
        await(activity, "the group's card", () -> AppHost.screen(activity) == Fragments.TEACHER_CARD);
        activity.onBackPressed();
        await(activity, "the teacher's groups", () -> AppHost.screen(activity) == Fragments.LISTS_N_FOLDERS_TEACHER);

        tap(activity, R.id.btEdit);
        await(activity, "the group editor", () -> AppHost.screen(activity) == Fragments.TEACHER_EDIT && shows(activity, name));
        tapRow(activity, name);
        tap(activity, R.id.btEdit);
        enterText(name + " B");
        await(activity, "the new name", () -> shows(activity, name + " B"));
        assertEquals(name + " B", teacherGroups(token(email)).get(0).getAsJsonObject().get("Name").getAsString());

        tapRow(activity, name + " B");
        tap(activity, R.id.btDelete);
        await(activity, "the group gone", () -> !shows(activity, name + " B"));
        assertEquals(0, teacherGroups(token(email)).size());
    }

    @Test
    public void studentFindsAGroupAndAsksToJoin() throws Exception {
        String teacher = token(AppHost.newUser("Tom"));
        String name = "Group " + AppHost.newId();
        int group = call(teacher, "groups/create", "name", name).get("Id").getAsInt();
        MainActivity activity = loggedIn(AppHost.newUser("Sam"));

        activity.findViewById(R.id.btStudent).performClick();
        await(activity, "the empty student screen", () -> AppHost.screen(activity) == Fragments.STUDENT_EMPTY);
        tap(activity, R.id.btCloudSearchLeft);
        // All groups come first; typed before they are there, a search can be shown over by them.
        await(activity, "all groups", () -> list(activity) != null && list(activity).getChildCount() > 0);
        ((SearchView) shown(activity).findViewById(R.id.searchView)).getET().setText(name);
        await(activity, "the group found", () -> rowWith(activity, name) != null);
        tapRow(activity, name);
        await(activity, "the group's page", () -> AppHost.screen(activity) == Fragments.STUDENT_CLASS && shows(activity, name));
        shown(activity).findViewById(R.id.tvSendInvite).performClick();

        await(activity, "the request waiting", () -> shown(activity).findViewById(R.id.tvSendInvite2).isShown());
        assertFalse(shown(activity).findViewById(R.id.tvSendInvite).isShown());
        assertEquals(1, call(teacher, "groups/users", "group_id", "" + group, "confirmed", "0").getAsJsonArray("Users").size());
    }

    @Test
    public void teacherAcceptsAJoinRequest() throws Exception {
        String email = AppHost.newUser("Tess");
        String teacher = token(email), name = "Group " + AppHost.newId();
        int group = call(teacher, "groups/create", "name", name).get("Id").getAsInt();
        String student = token(AppHost.newUser("Stan"));
        call(student, "groups/join_request", "group_id", "" + group);
        String studentName = call(student, "user/profile").get("Name").getAsString();
        MainActivity activity = loggedIn(email);

        activity.findViewById(R.id.btTeacher).performClick();
        await(activity, "the teacher's groups", () -> AppHost.screen(activity) == Fragments.LISTS_N_FOLDERS_TEACHER && shows(activity, name));
        tapRow(activity, name);
        await(activity, "the group's card with one request", () -> AppHost.screen(activity) == Fragments.TEACHER_CARD
                && activity.findViewById(R.id.tvRequestCount) != null && activity.findViewById(R.id.tvRequestCount).isShown()
                && "1".equals(((android.widget.TextView) activity.findViewById(R.id.tvRequestCount)).getText().toString()));
        tapRow(activity, 0);
        await(activity, "the students", () -> AppHost.screen(activity) == Fragments.STUDENTS_LIST);
        tapRow(activity, 0);
        await(activity, "the requests", () -> AppHost.screen(activity) == Fragments.STUDENTS_REQUESTS && shows(activity, studentName));
        rowWith(activity, studentName).findViewById(R.id.frameAccept).performClick();

        await(activity, "the request gone", () -> !shows(activity, studentName));
        assertEquals(1, call(teacher, "groups/users", "group_id", "" + group, "confirmed", "1").getAsJsonArray("Users").size());
    }

    /** AppHost.waitFor, telling the screen and its texts when it times out. */
    private static void await(MainActivity activity, String what, java.util.concurrent.Callable<Boolean> condition) {
        try {
            AppHost.waitFor(what, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on " + AppHost.screen(activity) + " " + AppHost.texts(activity.getWindow().getDecorView()));
        }
    }

    /** Taps a view of the shown screen; the app's own Button takes clicks on its background. */
    private static void tap(MainActivity activity, int id) {
        View view = shown(activity).findViewById(id);
        if (view instanceof su.priritia.linguacloud.view.Button) view = view.findViewById(R.id.vgBackground);
        view.performClick();
        AppHost.idle();
    }

    /** Types into the latest text-entry dialog and taps OK. */
    private static void enterText(String text) {
        AppHost.idle();
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.isShowing() && find(shown.getWindow().getDecorView(), EditText.class) != null) dialog = shown;
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static JsonArray teacherGroups(String token) throws Exception {
        return call(token, "groups/get_teacher").getAsJsonArray("Groups");
    }

    /** One call to the backend's HTTP API (api/v1/ + path) as the given user, parameters as a form. */
    private static JsonObject call(String token, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend().baseUrl() + "api/v1/" + path).openConnection();
        if (token != null) c.setRequestProperty("token", token);
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }
}
