package su.priritia.linguacloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Test
    public void teacherCreatesRenamesAndDeletesAGroup() throws Exception {
        String email = AppHost.newUser("Tina");
        MainActivity activity = loggedIn(email);
        String name = "Class " + System.nanoTime();

        activity.findViewById(R.id.btTeacher).performClick();
        AppHost.waitFor("the empty teacher screen", () -> AppHost.screen(activity) == Fragments.TEACHER_EMPTY);
        activity.findViewById(R.id.tvCreateGroup).performClick();
        enterText(name);
        AppHost.waitFor("the teacher's groups", () -> AppHost.screen(activity) == Fragments.LISTS_N_FOLDERS_TEACHER && shows(activity, name));
        tapRow(activity, name);
        AppHost.waitFor("the group's card", () -> AppHost.screen(activity) == Fragments.TEACHER_CARD);
        System.out.println("CARD " + AppHost.texts(activity.getWindow().getDecorView()));
        activity.onBackPressed();
        AppHost.waitFor("the teacher's groups", () -> AppHost.screen(activity) == Fragments.LISTS_N_FOLDERS_TEACHER);

        tap(activity, R.id.btEdit);
        AppHost.waitFor("the group editor", () -> AppHost.screen(activity) == Fragments.TEACHER_EDIT);
        System.out.println("EDIT " + AppHost.texts(activity.getWindow().getDecorView()));
        AppHost.waitFor("the group editor", () -> AppHost.screen(activity) == Fragments.TEACHER_EDIT && shows(activity, name));
        tapRow(activity, name);
        tap(activity, R.id.btEdit);
        enterText(name + " B");
        AppHost.waitFor("the new name", () -> shows(activity, name + " B"));
        assertEquals(name + " B", teacherGroups(token(email)).get(0).getAsJsonObject().get("Name").getAsString());

        tapRow(activity, name + " B");
        tap(activity, R.id.btDelete);
        AppHost.waitFor("the group gone", () -> !shows(activity, name + " B"));
        assertEquals(0, teacherGroups(token(email)).size());
    }

    @Test
    public void studentFindsAGroupAndAsksToJoin() throws Exception {
        String teacher = token(AppHost.newUser("Tom"));
        String name = "Group " + System.nanoTime();
        int group = call(teacher, "groups/create", "name", name).get("Id").getAsInt();
        MainActivity activity = loggedIn(AppHost.newUser("Sam"));

        activity.findViewById(R.id.btStudent).performClick();
        AppHost.waitFor("the empty student screen", () -> AppHost.screen(activity) == Fragments.STUDENT_EMPTY);
        tap(activity, R.id.btCloudSearchLeft);
        ((SearchView) shown(activity).findViewById(R.id.searchView)).getET().setText(name);
        AppHost.waitFor("the group found", () -> rowWith(activity, name) != null);
        tapRow(activity, name);
        AppHost.waitFor("the group's page", () -> AppHost.screen(activity) == Fragments.STUDENT_CLASS && shows(activity, name));
        System.out.println("CLASS " + AppHost.texts(activity.getWindow().getDecorView()));
        shown(activity).findViewById(R.id.tvSendInvite).performClick();

        AppHost.waitFor("the request waiting", () -> shown(activity).findViewById(R.id.tvSendInvite2).isShown());
        System.out.println("CLASS2 " + AppHost.texts(activity.getWindow().getDecorView()));
        assertFalse(shown(activity).findViewById(R.id.tvSendInvite).isShown());
        assertEquals(1, call(teacher, "groups/users", "group_id", "" + group, "confirmed", "0").getAsJsonArray("Users").size());
    }

    @Test
    public void teacherAcceptsAJoinRequest() throws Exception {
        String email = AppHost.newUser("Tess");
        String teacher = token(email), name = "Group " + System.nanoTime();
        int group = call(teacher, "groups/create", "name", name).get("Id").getAsInt();
        String student = token(AppHost.newUser("Stan"));
        call(student, "groups/join_request", "group_id", "" + group);
        String studentName = call(student, "user/profile").get("Name").getAsString();
        MainActivity activity = loggedIn(email);

        activity.findViewById(R.id.btTeacher).performClick();
        AppHost.waitFor("the teacher's groups", () -> AppHost.screen(activity) == Fragments.LISTS_N_FOLDERS_TEACHER && shows(activity, name));
        tapRow(activity, name);
        AppHost.waitFor("the group's card", () -> AppHost.screen(activity) == Fragments.TEACHER_CARD);
        System.out.println("CARD " + AppHost.texts(activity.getWindow().getDecorView()));
        tapRow(activity, 0);
        AppHost.waitFor("the students", () -> AppHost.screen(activity) == Fragments.STUDENTS_LIST);
        System.out.println("LIST " + AppHost.texts(activity.getWindow().getDecorView()));
        tapRow(activity, 0);
        AppHost.waitFor("the requests", () -> AppHost.screen(activity) == Fragments.STUDENTS_REQUESTS && shows(activity, studentName));
        System.out.println("REQ " + AppHost.texts(activity.getWindow().getDecorView()));
        rowWith(activity, studentName).findViewById(R.id.frameAccept).performClick();

        AppHost.waitFor("the request gone", () -> !shows(activity, studentName));
        System.out.println("REQ2 " + AppHost.texts(activity.getWindow().getDecorView()));
        assertEquals(1, call(teacher, "groups/users", "group_id", "" + group, "confirmed", "1").getAsJsonArray("Users").size());
    }

    private static MainActivity loggedIn(String email) {
        MainActivity activity = AppHost.launch();
        AppHost.logIn(activity, email, "secret1");
        AppHost.waitFor("the lists screen", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        return activity;
    }

    private static View shown(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment.getView();
    }

    /** Taps a view of the shown screen; the app's own Button takes clicks on its background. */
    private static void tap(MainActivity activity, int id) {
        View view = shown(activity).findViewById(id);
        if (view instanceof su.priritia.linguacloud.view.Button) view = view.findViewById(R.id.vgBackground);
        view.performClick();
        AppHost.idle();
    }

    private static boolean shows(MainActivity activity, String text) {
        return AppHost.texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static RecyclerView list(MainActivity activity) {
        return find(shown(activity), RecyclerView.class);
    }

    /** The row of a shown list that shows the text, or null. */
    private static View rowWith(MainActivity activity, String text) {
        AppHost.idle();
        return rowWith(shown(activity), text);
    }

    private static View rowWith(View view, String text) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++)
                if (AppHost.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowWith(((ViewGroup) view).getChildAt(i), text);
                if (row != null) return row;
            }
        }
        return null;
    }

    private static void tapRow(MainActivity activity, String text) {
        View row = rowWith(activity, text);
        if (row == null) throw new AssertionError("no row " + text + " in " + AppHost.texts(shown(activity)));
        row.performClick();
        AppHost.idle();
    }

    private static void tapRow(MainActivity activity, int position) {
        AppHost.idle();
        list(activity).getChildAt(position).performClick();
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

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static JsonArray teacherGroups(String token) throws Exception {
        return call(token, "groups/get_teacher").getAsJsonArray("Groups");
    }

    private static String token(String email) throws Exception {
        return call(null, "user/login", "email", email, "password", "secret1").get("Token").getAsString();
    }

    /** One call to the backend's HTTP API (api/v1/ + path) as the given user, parameters as a form. */
    private static JsonObject call(String token, String path, String... params) throws Exception {
        return send(token, path, params).getAsJsonObject();
    }

    private static JsonElement send(String token, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend().baseUrl() + "api/v1/" + path).openConnection();
        if (token != null) c.setRequestProperty("token", token);
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in);
        }
    }
}
