/*
 * Checks the student's side of a group. assign builds the teacher's part over the backend's HTTP
 * routes: a group, a student who asks to join and is confirmed, and a three-word list assigned
 * with a comment and an 80% goal. Each test then logs the student into the app. openCard waits
 * until the first sync has stored the group's list before opening the group's card, and openList
 * continues from the card into the list. ANSWERS and sent let the championship test play a game
 * and poll the server for its finished result.
 */
package su.priritia.linguacloud;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.dialog.ChampPlaceDialog;
import su.priritia.linguacloud.fragments.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static su.priritia.linguacloud.AppHost.*;

/** The student's side of a group (J37-J40): the teacher's part goes over the backend's HTTP routes. */
@RunWith(RobolectricTestRunner.class)
public class StudentTest {
    /**
     * Maps each word to its translation and each translation back, so the game can be answered
     * whichever side it prompts.
     */
    private static final java.util.Map<String, String> ANSWERS = new java.util.HashMap<>();

    static {
        String[][] pairs = {{"cat", "кошка"}, {"dog", "собака"}, {"fox", "лиса"}};
        for (String[] p : pairs) {
            ANSWERS.put(p[0], p[1]);
            ANSWERS.put(p[1], p[0]);
        }
    }

    @Test
    public void studentSeesTheGroupAndTheListAssignedToIt() throws Exception {
        // Each test builds its own teacher, student and group, so tests share no server state.
        Assigned a = assign();
        MainActivity activity = loggedIn(a.student);

        openCard(activity, a);
        waitForTexts(activity, a.list);
    }

    @Test
    public void studentStudiesTheWordsAndReadsTheTeachersGoal() throws Exception {
        Assigned a = assign();
        MainActivity activity = openList(loggedIn(a.student), a);

        click(shown(activity, R.id.wgListEditor));
        waitFor("the list's words", () -> screen(activity) == Fragments.WORD_LIST_ST);
        waitForTexts(activity, "cat", "dog");
        activity.onBackPressed();
        waitFor("the list", () -> screen(activity) == Fragments.LIST_ITEMS);
        click(shown(activity, R.id.llAuthorRoot));
        waitFor("the teacher's comment and goal", () -> screen(activity) == Fragments.TEACHER_COMMENT);
        waitForTexts(activity, "Learn them by Friday", "Изучить 80% списка");
    }

    @Test
    public void studentSeesTheGroupsResultsForTheList() throws Exception {
        Assigned a = assign();
        MainActivity activity = openList(loggedIn(a.student), a);

        click(shown(activity, R.id.wgResults));
        waitFor("the group's results", () -> screen(activity) == Fragments.GROUPS_RESULTS);
        waitForTexts(activity, a.studentName);
    }

    @Test
    public void studentPlaysAChampionshipAndItsResultReachesTheServer() throws Exception {
        Assigned a = assign();
        // The championship's words are exactly the three ANSWERS covers; its id is read from the
        // reply's Id field.
        JsonElement made = call(a.teacher, "api/v1/champs/create", "game_type=3&exp_date=0&text=&group_id=" + a.groupId
                + "&list_id=" + a.listId + "&words=" + enc("[\"cat\",\"dog\",\"fox\"]") + "&words_count=3");
        int champ = made.getAsJsonObject().get("Id").getAsInt();
        MainActivity activity = openList(loggedIn(a.student), a);

        click(shown(activity, R.id.wgChamp));
        waitFor("the championships", () -> screen(activity) == Fragments.CHAMP_LIST);
        waitForTexts(activity, "Чемпионат № 1");
        tap(activity, "Чемпионат № 1");
        waitFor("the championship", () -> screen(activity) == Fragments.TEACHER_CHAMP_RES);
        click(shown(activity, R.id.tvStartChamp));
        waitFor("the game", () -> screen(activity) == Fragments.GAME_SELECT);
        // At most 20 rounds, stopping as soon as the server holds the finished result. Each round
        // reads the prompt and taps its translation if known. It advances the main looper 900 ms
        // so the game's timers run, and sleeps 100 ms of real time so that work off the main
        // thread can finish. An unknown prompt gets no tap; the round only lets time pass.
        for (int round = 0; round < 20 && !sent(a, champ); round++) {
            String prompt = ((TextView) activity.findViewById(R.id.tvCurrentWord)).getText().toString();
            if (ANSWERS.containsKey(prompt)) tap(activity, ANSWERS.get(prompt));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
            Thread.sleep(100);
        }

        waitFor("the result on the server", () -> sent(a, champ));
        // After the result is sent, the app shows the place dialog.
        waitFor("the place dialog", () -> ShadowDialog.getLatestDialog() instanceof ChampPlaceDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAcceptedStudentSeesNoTeacherBadge() throws Exception {
        Assigned a = assign();
        MainActivity activity = loggedIn(a.student);

        // A newly assigned list raises the student badge; after opening my lists the teacher badge
        // must read 0, since this user is only a student.
        waitFor("the new list's badge", () -> badge(activity, R.id.stickerStudent) > 0);
        click(activity.findViewById(R.id.btLists));
        assertEquals(0, badge(activity, R.id.stickerTeacher));
    }

    // ---- driving the app ----

    private static MainActivity openList(MainActivity activity, Assigned a) {
        openCard(activity, a);
        waitForTexts(activity, a.list);
        tap(activity, a.list);
        waitFor("the list", () -> screen(activity) == Fragments.LIST_ITEMS);
        waitForTexts(activity, a.list);
        return activity;
    }

    /** Student bar → my groups → the group's card, once the first sync has stored the group's list (the card reads it once). */
    private static void openCard(MainActivity activity, Assigned a) {
        // The card reads the group's lists only once, so opening it before the sync stores them
        // would show an empty card.
        waitFor("the group's list stored", () -> !DBController.getInstance().getWordListsForGroupCopy(a.groupId).isEmpty());
        click(activity.findViewById(R.id.btStudent));
        waitFor("my groups", () -> screen(activity) == Fragments.LISTS_AND_FOLDERS_STUDENT);
        waitForTexts(activity, a.group);
        tap(activity, a.group);
        waitFor("the group's card", () -> screen(activity) == Fragments.STUDENT_CARD);
    }

    // ---- the teacher's side, over HTTP ----

    /** A teacher's group with a confirmed student and a list of three words assigned to it (comment, goal 80%). */
    private static final class Assigned {
        String student, studentName, teacher, group, list;
        int groupId, listId, studentId;
    }

    private static Assigned assign() throws Exception {
        Assigned a = new Assigned();
        a.teacher = token(newUser("Teacher"));
        a.student = newUser("Pupil");
        String student = token(a.student);
        a.group = "Group " + newId();
        a.list = "Animals " + newId();
        // The group's server id comes from the Id field of the create reply; it is needed for the
        // join, confirm and add_list calls.
        a.groupId = call(a.teacher, "api/v1/groups/create", "name=" + enc(a.group)).getAsJsonObject().get("Id").getAsInt();
        // The join request comes from the student's token and the confirmation from the teacher's;
        // the profile supplies the student's id and name in between.
        call(student, "api/v1/groups/join_request", "group_id=" + a.groupId);
        JsonObject profile = call(student, "api/v1/user/profile", null).getAsJsonObject();
        a.studentId = profile.get("UserId").getAsInt();
        // The name is what the group results screen is expected to show.
        a.studentName = profile.get("Name").getAsString();
        call(a.teacher, "api/v1/groups/join_confirm", "group_id=" + a.groupId + "&user_id=" + a.studentId);

        // The three word pairs are the same ones ANSWERS holds.
        seedList(a.teacher, a.list, 0, "cat:кошка", "dog:собака", "fox:лиса");
        // add_list takes the server's _id of the teacher's list, found by name in the sync
        // listing.
        a.listId = byName(call(a.teacher, "api/v1/sync/get_lists", null), a.list).get("_id").getAsInt();
        JsonElement added = call(a.teacher, "api/v1/groups/add_list", "group_id=" + a.groupId + "&user_list_id=" + a.listId
                + "&comment=" + enc("Learn them by Friday") + "&purpose_percent=80&purpose_date=0");
        // Any Status other than 1 fails setup at once, with the server's reply in the message.
        if (added.getAsJsonObject().get("Status").getAsInt() != 1) throw new AssertionError("add_list: " + added);
        return a;
    }

    private static boolean sent(Assigned a, int champ) throws Exception {
        // True only when the results include a row for this student with Finished equal to 1;
        // unfinished rows or other users' rows don't count.
        for (JsonElement r : call(a.teacher, "api/v1/champs/get_results?champ_id=" + champ, null).getAsJsonArray())
            if (r.getAsJsonObject().get("UserId").getAsInt() == a.studentId && r.getAsJsonObject().get("Finished").getAsInt() == 1) return true;
        return false;
    }
}
