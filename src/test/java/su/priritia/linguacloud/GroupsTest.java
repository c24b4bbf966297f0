/*
 * Drives the app's group screens under Robolectric and checks each outcome against the backend
 * reached through AppHost's call helper. Each test creates fresh users and a group name carrying a
 * new id, so rows can be found by their text and server lists hold only this test's groups. Where
 * a test needs a group or a join request to exist before the UI is used, it makes them through the
 * API with the right user's token, then logs in and acts through the UI. Every tap is followed by
 * a waitFor on the expected fragment, because screens change after background work.
 */
package su.priritia.linguacloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        // The same email feeds both loggedIn and token, so the UI session and the API checks act
        // as one teacher.
        String email = AppHost.newUser("Tina");
        MainActivity activity = loggedIn(email);
        // The new id makes the name unique, which lets shows and tapRow pick this group's row by
        // its text alone.
        String name = "Class " + AppHost.newId();

        // A teacher with no groups lands on TEACHER_EMPTY, whose create link opens the name prompt
        // that enterText fills.
        activity.findViewById(R.id.btTeacher).performClick();
        AppHost.waitFor(activity, "the empty teacher screen", () -> AppHost.screen(activity) == Fragments.TEACHER_EMPTY);
        activity.findViewById(R.id.tvCreateGroup).performClick();
        enterText(name);
        AppHost.waitFor(activity, "the teacher's groups", () -> AppHost.screen(activity) == Fragments.LISTS_N_FOLDERS_TEACHER && shows(activity, name));
        // Opening the card and pressing back checks that the new row leads to its group and that
        // back returns to the group list before editing starts.
        tapRow(activity, name);
        AppHost.waitFor(activity, "the group's card", () -> AppHost.screen(activity) == Fragments.TEACHER_CARD);
        activity.onBackPressed();
        AppHost.waitFor(activity, "the teacher's groups", () -> AppHost.screen(activity) == Fragments.LISTS_N_FOLDERS_TEACHER);

        // The first btEdit switches to TEACHER_EDIT, the row tap selects the group there, and the
        // second btEdit opens the rename prompt for that selection.
        click(shown(activity, R.id.btEdit));
        AppHost.waitFor(activity, "the group editor", () -> AppHost.screen(activity) == Fragments.TEACHER_EDIT && shows(activity, name));
        tapRow(activity, name);
        click(shown(activity, R.id.btEdit));
        enterText(name + " B");
        AppHost.waitFor(activity, "the new name", () -> shows(activity, name + " B"));
        // get(0) holds because this teacher was created in this test and owns only this one group.
        assertEquals(name + " B", teacherGroups(token(email)).get(0).getAsJsonObject().get("Name").getAsString());

        tapRow(activity, name + " B");
        click(shown(activity, R.id.btDelete));
        AppHost.waitFor(activity, "the group gone", () -> !shows(activity, name + " B"));
        // An empty Groups array shows the delete reached the server, not only the screen.
        assertEquals(0, teacherGroups(token(email)).size());
    }

    @Test
    public void studentFindsAGroupAndAsksToJoin() throws Exception {
        String teacher = token(AppHost.newUser("Tom"));
        String name = "Group " + AppHost.newId();
        // The group's Id is kept so the last step can ask the server for this group's members.
        int group = call(teacher, "api/v1/groups/create", "name=" + enc(name)).getAsJsonObject().get("Id").getAsInt();
        MainActivity activity = loggedIn(AppHost.newUser("Sam"));

        activity.findViewById(R.id.btStudent).performClick();
        AppHost.waitFor(activity, "the empty student screen", () -> AppHost.screen(activity) == Fragments.STUDENT_EMPTY);
        click(shown(activity, R.id.btCloudSearchLeft));
        // All groups come first; typed before they are there, a search can be shown over by them.
        AppHost.waitFor(activity, "all groups", () -> list(activity) != null && list(activity).getChildCount() > 0);
        ((SearchView) shown(activity).findViewById(R.id.searchView)).getET().setText(name);
        AppHost.waitFor(activity, "the group found", () -> rowWith(activity, name) != null);
        tapRow(activity, name);
        AppHost.waitFor(activity, "the group's page", () -> AppHost.screen(activity) == Fragments.STUDENT_CLASS && shows(activity, name));
        shown(activity).findViewById(R.id.tvSendInvite).performClick();

        // Sending swaps tvSendInvite for tvSendInvite2; the wait checks the new one appears and
        // the assert that the old one is hidden.
        AppHost.waitFor(activity, "the request waiting", () -> shown(activity).findViewById(R.id.tvSendInvite2).isShown());
        assertFalse(shown(activity).findViewById(R.id.tvSendInvite).isShown());
        // confirmed=0 asks only for members still waiting, so exactly one entry means the request
        // reached the teacher's side.
        assertEquals(1, call(teacher, "api/v1/groups/users", "group_id=" + group + "&confirmed=0").getAsJsonObject().getAsJsonArray("Users").size());
    }

    @Test
    public void teacherAcceptsAJoinRequest() throws Exception {
        String email = AppHost.newUser("Tess");
        String teacher = token(email), name = "Group " + AppHost.newId();
        int group = call(teacher, "api/v1/groups/create", "name=" + enc(name)).getAsJsonObject().get("Id").getAsInt();
        String student = token(AppHost.newUser("Stan"));
        // The request exists before the teacher logs in, so the card's request count should
        // already read 1 when it loads.
        call(student, "api/v1/groups/join_request", "group_id=" + group);
        // The requests screen shows the student by profile name, so that name is what locates the
        // row to accept.
        String studentName = call(student, "api/v1/user/profile", null).getAsJsonObject().get("Name").getAsString();
        MainActivity activity = loggedIn(email);

        activity.findViewById(R.id.btTeacher).performClick();
        AppHost.waitFor(activity, "the teacher's groups", () -> AppHost.screen(activity) == Fragments.LISTS_N_FOLDERS_TEACHER && shows(activity, name));
        tapRow(activity, name);
        // The null check comes first because tvRequestCount may not be inflated yet; && stops
        // before isShown or getText would be called on null.
        AppHost.waitFor(activity, "the group's card with one request", () -> AppHost.screen(activity) == Fragments.TEACHER_CARD
                && activity.findViewById(R.id.tvRequestCount) != null && activity.findViewById(R.id.tvRequestCount).isShown()
                && "1".equals(((android.widget.TextView) activity.findViewById(R.id.tvRequestCount)).getText().toString()));
        // Rows are tapped by position here: the card's first row must lead to STUDENTS_LIST and
        // that screen's first row to STUDENTS_REQUESTS, as the waits after each tap require.
        tapRow(activity, 0);
        AppHost.waitFor(activity, "the students", () -> AppHost.screen(activity) == Fragments.STUDENTS_LIST);
        tapRow(activity, 0);
        AppHost.waitFor(activity, "the requests", () -> AppHost.screen(activity) == Fragments.STUDENTS_REQUESTS && shows(activity, studentName));
        rowWith(activity, studentName).findViewById(R.id.frameAccept).performClick();

        AppHost.waitFor(activity, "the request gone", () -> !shows(activity, studentName));
        // confirmed=1 now counts one member, so accepting moved the student from waiting to
        // confirmed on the server.
        assertEquals(1, call(teacher, "api/v1/groups/users", "group_id=" + group + "&confirmed=1").getAsJsonObject().getAsJsonArray("Users").size());
    }

    /** Types into the latest text-entry dialog and taps OK. */
    private static void enterText(String text) {
        // Idling first lets the dialog opened by the preceding click be showing before it is
        // looked for.
        AppHost.idle();
        Dialog dialog = null;
        // The isShowing check skips closed dialogs, and the last showing one with an EditText
        // wins, so the newest prompt is filled.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.isShowing() && find(shown.getWindow().getDecorView(), EditText.class) != null) dialog = shown;
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /**
     * Reads the Groups array straight from the server, so assertions check saved state rather than
     * what the screen shows.
     */
    private static JsonArray teacherGroups(String token) throws Exception {
        return call(token, "api/v1/groups/get_teacher", null).getAsJsonObject().getAsJsonArray("Groups");
    }
}
