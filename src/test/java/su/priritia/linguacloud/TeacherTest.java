/*
 * Robolectric tests of the teacher's side of a group. Each test builds its group, lists, students
 * and championships on the backend with token calls, opens the teacher's screens in MainActivity,
 * acts on them, then checks both the screen and the server's replies. openCard waits until the
 * first sync has put the group's list into Realm before it enters the Teacher tab; openGroupList
 * and openChamps each go one screen deeper from there. Group carries the server's group id and the
 * id of the list assigned to it, and the backend helpers at the end read lists, members and
 * championships back for the assertions.
 */
package su.priritia.linguacloud;

import android.widget.EditText;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.fragments.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static su.priritia.linguacloud.AppHost.*;

/** The teacher's work on a group through the Teacher tab: students, lists, goals, study texts and championships. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

    @Test
    public void teacherSeesAGroupItsListsAndTheListsWords() throws Exception {
        String email = newUser("Tanya");
        // Each word argument is written as word:translation, and the group card opened below
        // already has this list assigned.
        Group g = groupWithList(token(email), "Animals", "cat:кошка", "dog:собака");
        MainActivity activity = openCard(email, g.id, g.list);

        // The card's row is found by the list's name.
        tapRow(activity, "Animals");
        waitFor("the group list", () -> screen(activity) == Fragments.TEACHER_LIST_ITEMS);
        waitForTexts(activity, "Animals");
        click(shown(activity, R.id.wgListEditor));
        waitFor("the list's words", () -> screen(activity) == Fragments.TEACHER_WORD_LIST);
        waitForTexts(activity, "cat", "dog");
    }

    @Test
    public void teacherRemovesStudentsFromTheGroupOneAfterAnother() throws Exception {
        String email = newUser("Tamara");
        String teacher = token(email);
        Group g = groupWithList(teacher, "Verbs", "go:идти");
        // Each student joins through a request that the teacher confirms, and the Name in the
        // profile is what the students screen shows.
        String studentName = joined(teacher, g, token(newUser("Stepan"))).get("Name").getAsString();
        String secondName = joined(teacher, g, token(newUser("Sonya"))).get("Name").getAsString();
        MainActivity activity = openCard(email, g.id, g.list);

        // Row 0 of the card is tapped to reach the students screen.
        tapRow(activity, 0);
        waitFor("the students", () -> screen(activity) == Fragments.STUDENTS_LIST);
        waitForTexts(activity, studentName, secondName);
        click(shown(activity, R.id.btEdit));
        waitFor("the students to remove", () -> screen(activity) == Fragments.STUDENTS_LIST_EDIT);
        waitForTexts(activity, studentName, secondName);
        tapRow(activity, studentName);
        // With the student's row picked, tvLeft removes that student.
        click(shown(activity, R.id.tvLeft));
        waitFor("the student gone", () -> !shows(activity, studentName));
        // A second removal in the same visit refreshes the screen as the first did.
        tapRow(activity, secondName);
        click(shown(activity, R.id.tvLeft));

        waitFor("the second student gone", () -> !shows(activity, secondName));
        // Both removals have to reach the server, which leaves the confirmed members list empty.
        assertEquals(0, members(teacher, g.id).size());
    }

    @Test
    public void teacherRemovesAListFromTheGroup() throws Exception {
        String email = newUser("Timur");
        String teacher = token(email);
        Group g = groupWithList(teacher, "Fruit", "pear:груша");
        MainActivity activity = openCard(email, g.id, g.list);

        // btEdit on the card opens list removal; the wait needs both the screen and its Fruit row
        // before that row is tapped.
        click(shown(activity, R.id.btEdit));
        waitFor("the lists to remove", () -> screen(activity) == Fragments.DELETE_LISTS && rowWith(activity, "Fruit") != null);
        tapRow(activity, "Fruit");
        click(shown(activity, R.id.btDelete));

        waitFor("the group's card without the list", () -> screen(activity) == Fragments.TEACHER_CARD && !shows(activity, "Fruit"));
        // The server's group then holds no lists.
        assertEquals(0, groupLists(teacher, g.id).size());
    }

    @Test
    public void teacherSetsTheGoalDeadlineAndCommentOfAGroupList() throws Exception {
        String email = newUser("Tatiana");
        String teacher = token(email);
        Group g = groupWithList(teacher, "Colours", "red:красный");
        MainActivity activity = openGroupList(email, g, "Colours");

        // clAuthorRoot opens the goal screen, whose text starts at a 100% goal.
        click(shown(activity, R.id.clAuthorRoot));
        waitFor("the goal", () -> screen(activity) == Fragments.TEACHER_COMMENT);
        waitForTexts(activity, "Изучить 100% списка");
        click(shown(activity, R.id.tvPercent));
        WheelPicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelPicker.class);
        // The picker item at index 4 is clicked, and the assertions below expect it to save
        // PurposePercent 50, down from the 100% shown at first.
        picker.performItemClick(picker.getAdapter().getView(4, null, picker), 4, 4);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree));
        click(shown(activity, R.id.tvDate));
        // The date dialog is confirmed as it opens, and the date it saves must come back as a
        // PurposeDate above 0.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree));
        ((EditText) shown(activity, R.id.etTeacherComment)).setText("Learn the colours by Friday");
        click(shown(activity, R.id.tvDone));

        waitFor("back on the group list", () -> screen(activity) == Fragments.TEACHER_LIST_ITEMS);
        JsonObject goal = groupLists(teacher, g.id).get(0).getAsJsonObject();
        assertEquals(50, goal.get("PurposePercent").getAsInt());
        assertEquals("Learn the colours by Friday", goal.get("Comment").getAsString());
        assertTrue(goal.toString(), goal.get("PurposeDate").getAsInt() > 0);

        // The study text editor opens showing the comment typed above, and saving a new text
        // replaces the server's Comment field, so the goal's comment and the study text are one
        // value.
        click(shown(activity, R.id.wgTextEditor));
        waitFor("the study text", () -> screen(activity) == Fragments.TEXT_EDITOR);
        waitForTexts(activity, "Learn the colours by Friday");
        ((EditText) shown(activity, R.id.etText)).setText("Red, green and blue");
        click(shown(activity, R.id.btBack));
        waitFor("back on the group list", () -> screen(activity) == Fragments.TEACHER_LIST_ITEMS);
        assertEquals("Red, green and blue", groupLists(teacher, g.id).get(0).getAsJsonObject().get("Comment").getAsString());
    }

    @Test
    @Config(qualifiers = "h1600dp") // the card's three lists in view
    public void teacherAssignsTwoOfMyListsToTheGroupOneAfterAnother() throws Exception {
        String email = newUser("Taras");
        String teacher = token(email);
        Group g = groupWithList(teacher, "Fruit", "pear:груша");
        // Two more of the teacher's own lists, not yet in the group, are what the add flow offers.
        seedList(teacher, "Birds", 0, "owl:сова", "crow:ворона");
        seedList(teacher, "Beasts", 0, "fox:лиса");
        MainActivity activity = openCard(email, g.id, g.list);

        // Each pass adds one list and waits for the card to show it before the next add, so two
        // separate adds run in one visit.
        for (String name : new String[]{"Birds", "Beasts"}) {
            click(shown(activity, R.id.btAdd));
            waitFor("my lists to add", () -> screen(activity) == Fragments.NEW_ADD_LISTS_TO_GROUP && rowWith(activity, name) != null);
            tapRow(activity, name);
            click(shown(activity, R.id.tvAddToGroup));
            waitFor("the card with the list", () -> screen(activity) == Fragments.TEACHER_CARD && rowWith(activity, name) != null);
        }
        // Fruit plus the two added lists make 3 on the server.
        waitForServer("the lists in the group", () -> groupLists(teacher, g.id).size() == 3);
        StringBuilder ids = new StringBuilder();
        // ids becomes a comma list with a trailing comma, e.g. "11,12,13,", which is passed as is
        // to get_lists_ids.
        for (JsonElement l : groupLists(teacher, g.id)) ids.append(l.getAsJsonObject().get("ListId").getAsInt()).append(',');
        JsonArray copies = call(teacher, "api/v1/sync/get_lists_ids?ids=" + ids, null).getAsJsonArray();
        JsonObject birds = byName(copies, "Birds");
        // The group's copy of Birds carries both of its words.
        assertNotNull(byField(birds.get("words"), "word", "owl"));
        assertNotNull(byField(birds.get("words"), "word", "crow"));
        // Each copy is numbered after the group's largest number.
        assertEquals(birds.get("number").getAsInt() + 1, byName(copies, "Beasts").get("number").getAsInt());
    }

    @Test
    public void teacherCreatesAChampionshipOnTheListsWords() throws Exception {
        String email = newUser("Tikhon");
        String teacher = token(email);
        Group g = groupWithList(teacher, "Food", "bread:хлеб", "milk:молоко");
        MainActivity activity = openChamps(email, g, "Food");

        // Creating a championship goes through the game types, then the words, then a
        // confirmation: gtPair and tvDone, then btApply and pick(1) on the words screen, then
        // tvContinue and the last dialog's tvAgree.
        click(shown(activity, R.id.tvAddChamp));
        waitFor("the game types", () -> screen(activity) == Fragments.CREATE_CHAMP_01);
        click(shown(activity, R.id.gtPair));
        click(shown(activity, R.id.tvDone));
        waitFor("the words", () -> screen(activity) == Fragments.CREATE_CHAMP_02);
        click(shown(activity, R.id.btApply));
        pick(1);
        click(shown(activity, R.id.tvContinue));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree));

        waitFor("the championship listed", () -> screen(activity) == Fragments.CHAMP_LIST && champRows(activity) == 1);
        JsonArray champs = champs(teacher, g);
        assertEquals(1, champs.size());
        // Both words of Food went into the championship, so WordsCount reads as the string "2".
        assertEquals("2", champs.get(0).getAsJsonObject().get("WordsCount").getAsString());
    }

    @Test
    public void teacherSeesAChampionshipsResultsAndDeletesIt() throws Exception {
        String email = newUser("Taisia");
        String teacher = token(email);
        Group g = groupWithList(teacher, "Sports", "ball:мяч");
        String student = token(newUser("Sofia"));
        JsonObject profile = joined(teacher, g, student);
        // A championship of game type 2 on the group's list with one word, its exp_date set to
        // 2147483646, which is Integer.MAX_VALUE less one.
        int champ = call(teacher, "api/v1/champs/create", "game_type=2&exp_date=" + (Integer.MAX_VALUE - 1) + "&text=&group_id=" + g.id
                + "&list_id=" + g.list + "&words=1&words_count=1").getAsJsonObject().get("Id").getAsInt();
        // The student posts a finished result, so the results screen has that student's name to
        // show.
        call(student, "api/v1/champs/add_result", "champ_id=" + champ + "&user_id=" + profile.get("UserId").getAsInt()
                + "&rights_count=1&time=12&score=77&finished=1");
        MainActivity activity = openChamps(email, g, "Sports");

        waitFor("the championship", () -> champRows(activity) == 1);
        // The championship's clRoot opens its results and its frameDelete deletes it, both reached
        // through the list's first child.
        list(activity).getChildAt(0).findViewById(R.id.clRoot).performClick();
        waitFor("the results", () -> screen(activity) == Fragments.TEACHER_CHAMP_RES);
        waitForTexts(activity, profile.get("Name").getAsString());
        // Going back must return to the championship list, still with its one row, before the
        // delete.
        activity.onBackPressed();
        waitFor("the championships", () -> screen(activity) == Fragments.CHAMP_LIST && champRows(activity) == 1);
        list(activity).getChildAt(0).findViewById(R.id.frameDelete).performClick();

        waitFor("the championship gone", () -> champRows(activity) == 0);
        // The delete reaches the server as well as the screen.
        assertEquals(0, champs(teacher, g).size());
    }

    @Test
    public void aStudentWhoHasNotStartedTheListIsNotCountedAsDone() throws Exception {
        String email = newUser("Taya");
        String teacher = token(email);
        Group g = groupWithList(teacher, "Seasons", "winter:зима", "summer:лето");
        // One student joins and does nothing else, so the results widget should count 0 done out
        // of 1.
        joined(teacher, g, token(newUser("Saveliy")));
        MainActivity activity = openGroupList(email, g, "Seasons");

        TextView done = (TextView) shown(activity, R.id.wgResults).findViewById(R.id.tvCount2);
        // The text is read only once it contains a slash, so the assertion sees the loaded count
        // rather than the widget's starting text.
        waitFor("the group's results", () -> done.getText().toString().contains("/"));
        assertEquals("0/1", done.getText().toString());
    }

    // ---- the teacher's screens ----

    private static final class Group {
        /**
         * id is the server's group id; list is the list's _id as get_lists returns it, used both
         * in server calls and in the Realm lookup in openCard.
         */
        final int id, list;

        Group(int id, int list) {
            this.id = id;
            this.list = list;
        }
    }

    /** The app logged in as the teacher, on the group's card once the first sync has brought this list. */
    private static MainActivity openCard(String email, int group, int list) {
        MainActivity activity = loggedIn(email);
        // Each poll opens the default Realm, refresh moves it to the newest data written by other
        // threads, and close releases the instance, since a new one is taken on every poll.
        waitFor("the list " + list + " stored", () -> {
            Realm realm = Realm.getDefaultInstance();
            realm.refresh();
            boolean stored = realm.where(WordList.class).equalTo("_id", list).findFirst() != null;
            realm.close();
            return stored;
        });
        activity.findViewById(R.id.btTeacher).performClick();
        // The teacher tab counts as ready only when its list exists and has at least one row.
        waitFor("the teacher's groups", () -> screen(activity) == Fragments.LISTS_N_FOLDERS_TEACHER && list(activity) != null
                && list(activity).getChildCount() > 0);
        // The group's name comes from the app's own database, filled by the sync, and is the text
        // of the row to tap.
        String name = DBController.getInstance().getGroup(group).getName();
        tapRow(activity, name);
        waitFor("the group's card", () -> screen(activity) == Fragments.TEACHER_CARD);
        return activity;
    }

    private static MainActivity openGroupList(String email, Group g, String name) {
        MainActivity activity = openCard(email, g.id, g.list);
        waitFor("the list on the card", () -> rowWith(activity, name) != null);
        tapRow(activity, name);
        waitFor("the group list", () -> screen(activity) == Fragments.TEACHER_LIST_ITEMS);
        return activity;
    }

    private static MainActivity openChamps(String email, Group g, String name) {
        MainActivity activity = openGroupList(email, g, name);
        click(shown(activity, R.id.wgChamp));
        waitFor("the championships", () -> screen(activity) == Fragments.CHAMP_LIST);
        return activity;
    }

    private static int champRows(MainActivity activity) {
        // Pending main-looper work runs first, so the adapter's count reflects what has already
        // been posted.
        idle();
        return list(activity).getAdapter().getItemCount();
    }

    // ---- the backend ----

    /** A new group of the teacher with one of the teacher's lists assigned, as the server holds them. */
    private static Group groupWithList(String teacher, String listName, String... words) throws Exception {
        // The name has a space, so enc encodes it for the form body; newId keeps each test's group
        // name apart.
        int group = call(teacher, "api/v1/groups/create", "name=" + enc("Class " + newId())).getAsJsonObject().get("Id").getAsInt();
        // A group's list is the teacher's own copy marked with the group, as adding one uploads it.
        call(teacher, "api/v1/sync/save_list", "id=" + seedList(teacher, listName, 0, words) + "&group_id=" + group);
        // The list's _id is looked up by name in get_lists after save_list, and that id is both
        // the user_list_id given to add_list and the list kept in Group.
        int sid = byName(call(teacher, "api/v1/sync/get_lists", null), listName).get("_id").getAsInt();
        // The goal starts with purpose_percent and purpose_date both 0.
        call(teacher, "api/v1/groups/add_list", "group_id=" + group + "&user_list_id=" + sid + "&purpose_percent=0&purpose_date=0");
        return new Group(group, sid);
    }

    /** The student asks to join the group and the teacher accepts; returns the student's profile. */
    private static JsonObject joined(String teacher, Group g, String student) throws Exception {
        // The request comes first, and the teacher confirms with the UserId read from the
        // student's own profile.
        call(student, "api/v1/groups/join_request", "group_id=" + g.id);
        JsonObject profile = call(student, "api/v1/user/profile", null).getAsJsonObject();
        call(teacher, "api/v1/groups/join_confirm", "group_id=" + g.id + "&user_id=" + profile.get("UserId").getAsInt());
        return profile;
    }

    private static JsonArray groupLists(String token, int group) throws Exception {
        // Returns the Lists array of the reply; the tests read ListId, PurposePercent, PurposeDate
        // and Comment from its objects.
        return call(token, "api/v1/groups/get_lists?group_id=" + group, null).getAsJsonObject().getAsJsonArray("Lists");
    }

    private static JsonArray members(String token, int group) throws Exception {
        // Asks with confirmed=1 and returns the Users array, which the removal test expects to be
        // empty.
        return call(token, "api/v1/groups/users?group_id=" + group + "&confirmed=1", null).getAsJsonObject().getAsJsonArray("Users");
    }

    private static JsonArray champs(String token, Group g) throws Exception {
        // Championships are asked for by both the group and its list, and the reply is a bare
        // array.
        return call(token, "api/v1/champs/get?group_id=" + g.id + "&list_id=" + g.list, null).getAsJsonArray();
    }
}
