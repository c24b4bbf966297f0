/*
 * Exercises organising lists and folders, the search tab and list reports, with the app under
 * Robolectric talking to a backend. Each test first seeds folders and lists on the server through
 * the sync routes with the user's token, then logs in so the first sync brings them down. It
 * drives the screens through AppHost and checks both what is shown and what the server now holds.
 * The shared helper toMoving opens the editor, checks one row and picks move or copy. seedFolder
 * and seedList return the ids they generate, which later assertions compare with the server's
 * rows.
 */
package su.priritia.linguacloud;

import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import su.priritia.linguacloud.activity.MainActivity;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.view.SearchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Organising my lists, the search tab, and list reports (JOBS.md J13, J31, J23). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrganiseTest {
    // J13
    @Test
    public void listsMoveAndCopyIntoAFolderAndShowAsAList() throws Exception {
        String email = AppHost.newUser("Mover");
        String token = AppHost.token(email);
        // Travel is placed first among the top-level folders; its id is matched against each
        // list's folder_id when the server is polled below.
        int folder = seedFolder(token, "Travel", 1);
        // Beach's id is kept so the move can be checked by id, while the copy of Kitchen is found
        // by name.
        int beach = seedList(token, "Beach", "");
        seedList(token, "Kitchen", "");
        // Logging in only after seeding lets the first sync deliver these folders and lists;
        // waitForTexts confirms all three arrived before any tap.
        MainActivity activity = AppHost.loggedIn(email);
        AppHost.waitForTexts(activity, "Beach", "Kitchen", "Travel");

        // Action 0 is the move entry of the actions dialog; tapping Travel and applying sends
        // Beach into that folder.
        toMoving(activity, "Beach", 0);
        AppHost.tap(activity, "Travel");
        AppHost.click(AppHost.shown(activity, R.id.btApply));
        AppHost.waitFor("my lists", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        // A moved list leaves the top level, so Beach's text must disappear from my lists.
        AppHost.waitFor(activity, "Beach gone", () -> !AppHost.shows(activity, "Beach"));
        // Action 1 copies rather than moves, so Kitchen stays at the top level and is still
        // expected on the next screen.
        toMoving(activity, "Kitchen", 1);
        AppHost.tap(activity, "Travel");
        AppHost.click(AppHost.shown(activity, R.id.btApply));
        AppHost.waitFor("my lists", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        AppHost.waitForTexts(activity, "Kitchen", "Travel");
        assertFalse(AppHost.shows(activity, "Beach"));
        AppHost.tap(activity, "Travel");
        AppHost.waitFor("the folder", () -> AppHost.screen(activity) == Fragments.FOLDER);
        AppHost.waitForTexts(activity, "Beach", "Kitchen");
        // Passes only when Beach's server row has Travel as its folder and exactly one Kitchen row
        // sits in Travel. For example, rows Kitchen with folder 0 and Kitchen with folder Travel
        // give kitchens = 1, because the original is not counted.
        AppHost.waitForServer("the move and the copy", () -> {
            int kitchens = 0;
            boolean moved = false;
            for (JsonElement e : AppHost.call(token, "api/v1/sync/get_lists", null).getAsJsonArray()) {
                JsonObject l = e.getAsJsonObject();
                boolean inFolder = l.get("folder_id").getAsInt() == folder;
                // moved takes its value from the row whose id equals Beach's client id; if no such
                // row comes back it stays false and the poll keeps waiting.
                if (l.get("id").getAsInt() == beach) moved = inFolder;
                if (l.get("name").getAsString().equals("Kitchen") && inFolder) kitchens++;
            }
            return moved && kitchens == 1;
        });

        // Going back from the folder must land on my lists before the editor can be opened again.
        activity.onBackPressed();
        AppHost.waitFor("my lists", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        AppHost.click(AppHost.shown(activity, R.id.btEdit));
        AppHost.waitFor("the editor", () -> AppHost.screen(activity) == Fragments.EDITING);
        // The editor lays its rows out in a grid.
        assertTrue(((RecyclerView) AppHost.shown(activity, R.id.rvListsAndFolders)).getLayoutManager() instanceof GridLayoutManager);
        // Pressing btState and applying must leave my lists with a layout manager that is not a
        // grid. Kitchen is awaited first so the list has been rebound before the check.
        AppHost.click(AppHost.shown(activity, R.id.btState));
        AppHost.click(AppHost.shown(activity, R.id.btApply));
        AppHost.waitFor("my lists", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        AppHost.waitForTexts(activity, "Kitchen");
        assertFalse(((RecyclerView) AppHost.shown(activity, R.id.rvListsAndFolders)).getLayoutManager() instanceof GridLayoutManager);
    }

    // J13
    @Test
    public void aFolderCopiedIntoAnotherHoldsACopyOfItsList() throws Exception {
        String email = AppHost.newUser("Copier");
        String token = AppHost.token(email);
        int folder = seedFolder(token, "Travel", 1);
        seedFolder(token, "Home", 2);
        // Beach is saved straight into Travel through folder_id, so copying the folder should
        // carry a copy of this list.
        AppHost.call(token, "api/v1/sync/save_list", "id=" + AppHost.newId() + "&folder_id=" + folder + "&number=1&name=Beach");
        MainActivity activity = AppHost.loggedIn(email);
        AppHost.waitForTexts(activity, "Travel", "Home");

        // Copies Travel; toMoving's wait for "Travel" holds because the folder being copied is
        // itself named Travel.
        toMoving(activity, "Travel", 1);
        AppHost.waitForTexts(activity, "Home");
        AppHost.tap(activity, "Home");
        AppHost.click(AppHost.shown(activity, R.id.btApply));
        AppHost.waitFor("my lists", () -> AppHost.screen(activity) == Fragments.LISTS_AND_FOLDERS);
        // After the copy, Home holds a Travel of its own, and opening that shows the copied Beach.
        AppHost.tap(activity, "Home");
        AppHost.waitFor("the folder", () -> AppHost.screen(activity) == Fragments.FOLDER && AppHost.shows(activity, "Travel"));
        AppHost.tap(activity, "Travel");
        AppHost.waitForTexts(activity, "Beach");
    }

    // J31
    @Test
    public void theSearchTabFindsLibraryListsAndOpensAFoundGroup() throws Exception {
        // Only the teacher's token is needed; the group is created over HTTP and given a unique
        // name so the search finds exactly this group.
        String teacher = AppHost.token(AppHost.newUser("Host"));
        String group = "Group " + AppHost.newId();
        AppHost.call(teacher, "api/v1/groups/create", "name=" + AppHost.enc(group));
        MainActivity activity = AppHost.loggedIn(AppHost.newUser("Seeker"));

        // The search button is looked up inside the button bar.
        AppHost.click(activity.findViewById(R.id.buttonBar).findViewById(R.id.btSearch));
        AppHost.waitFor("the search tab", () -> AppHost.screen(activity) == Fragments.SEARCH_MAIN);
        EditText text = ((SearchView) AppHost.shown(activity, R.id.searchViewDark)).getET();
        // The library's root comes first; typed before it is there, a search can be shown over by it.
        AppHost.waitForTexts(activity, "Английский для начинающих");
        text.setText("the");
        AppHost.waitForTexts(activity, "The Lion King", "Yesterday");
        assertFalse(AppHost.shows(activity, "Цвета"));
        // Emptied first, the groups tab shows its promo at once; a group search over "the" could
        // come back after the group's own and be drawn over it.
        text.setText("");
        ((View) AppHost.find(AppHost.shown(activity, R.id.tabLayout), "Группы").getParent()).performClick();
        AppHost.waitForTexts(activity, "promo name");
        text.setText(group);
        // The match is looked for only inside the results list, so the name typed into the search
        // field does not count as a find.
        AppHost.waitFor("the group found", () -> AppHost.texts(AppHost.shown(activity, R.id.recyclerView)).contains(group));
        AppHost.tap(activity, group);

        // Tapping a found group opens its page, which must show the group's name.
        AppHost.waitFor("the group's page", () -> AppHost.screen(activity) == Fragments.STUDENT_CLASS && AppHost.shows(activity, group));
    }

    // J23
    @Test
    public void aReportOnALibraryListReachesTheServer() throws Exception {
        String email = AppHost.newUser("Reporter");
        String token = AppHost.token(email);
        // The extra parameters are appended to the save_list body as they are, so they must start
        // with "&".
        int list = seedList(token, "Цвета", "&loaded_from_library=7");
        // The server gives each list its own _id beside the client id; the report must carry the
        // server's _id, checked at the end. It stays 0 if no row matches.
        int serverId = 0;
        for (JsonElement e : AppHost.call(token, "api/v1/sync/get_lists", null).getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsInt() == list) serverId = e.getAsJsonObject().get("_id").getAsInt();
        MainActivity activity = AppHost.loggedIn(email);
        AppHost.waitForTexts(activity, "Цвета");
        AppHost.tap(activity, "Цвета");
        AppHost.waitFor("the list", () -> AppHost.screen(activity) == Fragments.WORDLIST);

        AppHost.click(AppHost.shown(activity, R.id.btWarning));
        AppHost.waitFor("the report", () -> AppHost.screen(activity) == Fragments.FEEDBACK);
        EditText request = (EditText) AppHost.shown(activity, R.id.etRequest);
        // The report opens prefilled with the list's name in quotes and a trailing space, so
        // appended text follows after one space.
        assertEquals("Жалоба \"Цвета\" ", request.getText().toString());
        request.append("опечатка в слове");
        AppHost.click(AppHost.shown(activity, R.id.tvButtonSend));

        AppHost.waitFor("the list again", () -> AppHost.screen(activity) == Fragments.WORDLIST);
        assertEquals("Спасибо!", ShadowToast.getTextOfLatestToast());
        JsonObject sent = null;
        // The last feedback entry sent from this user's email is kept; if there is none, sent
        // stays null and the assertions below fail.
        for (JsonElement f : AppHost.feedback()) if (f.getAsJsonObject().get("email").getAsString().equals(email)) sent = f.getAsJsonObject();
        assertEquals("Жалоба \"Цвета\" опечатка в слове", sent.get("message").getAsString());
        assertEquals(serverId, sent.get("list_id").getAsInt());
    }

    // ---- the app's side ----

    /** The editor with the list checked, its actions dialog and the entry chosen: 0 moves, 1 copies. */
    private static void toMoving(MainActivity activity, String list, int action) {
        // Shared by both move and copy: open the editor, check the row, open the actions dialog
        // and choose an entry.
        AppHost.click(AppHost.shown(activity, R.id.btEdit));
        AppHost.waitFor("the editor", () -> AppHost.screen(activity) == Fragments.EDITING && AppHost.shows(activity, list));
        // The row is checked by clicking its checkBackground view, found inside the row whose text
        // is the list's name.
        AppHost.click(AppHost.row(AppHost.shown(activity, R.id.rvListsAndFolders), list).findViewById(R.id.checkBackground));
        AppHost.click(AppHost.shown(activity, R.id.btActions));
        Dialog dialog = AppHost.alert();
        android.widget.ListView items = ((android.app.AlertDialog) dialog).getListView();
        // Clicks the dialog item at position action, passing action as both the position and the
        // id, with the item view built from the list's adapter.
        items.performItemClick(items.getAdapter().getView(action, null, items), action, action);
        // Waits for a folder named Travel on the moving screen, so every caller must have seeded a
        // Travel folder.
        AppHost.waitFor("the folders", () -> AppHost.screen(activity) == Fragments.MOVING && AppHost.shows(activity, "Travel"));
    }

    // ---- the server's side ----

    /** A list of the user's own put on the server through the sync route, as another device would; its client id. */
    /** A top-level folder of mine on the server, at this place among my folders; its id. */
    private static int seedFolder(String token, String name, int number) throws Exception {
        // The id is generated on the client side, as a syncing device would do; folder_id 0 puts
        // the folder at the top level.
        int folder = AppHost.newId();
        AppHost.call(token, "api/v1/sync/save_folder", "id=" + folder + "&folder_id=0&number=" + number + "&name=" + AppHost.enc(name));
        return folder;
    }

    private static int seedList(String token, String name, String more) throws Exception {
        int list = AppHost.newId();
        // Every seeded list goes to the top level at place 1, and more is appended to the body
        // unchanged.
        AppHost.call(token, "api/v1/sync/save_list", "id=" + list + "&folder_id=0&number=1&name=" + AppHost.enc(name) + more);
        return list;
    }
}
