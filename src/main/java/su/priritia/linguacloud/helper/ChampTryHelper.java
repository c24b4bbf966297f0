/*
 * Keeps a per-user count of tries for each championship inside each list, stored as one JSON array
 * under the preference key PREF_CHAMP_TRY. Both public methods load the whole array and walk it
 * from user to list to championship, creating any level that is missing. They then write the whole
 * array back. Changes are made on objects inside the loaded list, so the single serialization of
 * that list is what persists them.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.model.ChampionatTries;
import su.priritia.linguacloud.model.ChampionatTries.Champlist;
import su.priritia.linguacloud.model.ChampionatTries.Champlist.Champ;

public class ChampTryHelper {

    /**
     * Records one try for the current user's championship, creating the user, list and
     * championship entries on first use. Champ.addTry works on the object held inside fullList, so
     * the save that follows includes it.
     */
    public static void play(Context context, int listId, int champId) {
        int userId = Controller.getInstance().getUser().userId;
        List<ChampionatTries> fullList = get(context);
        ChampionatTries championatTry = findChampTry(fullList, userId);
        Champlist championatList = findChampList(championatTry, listId);
        Champ champ = findChamp(championatList, champId);
        champ.addTry();
        saveTriesToPref(context, (new Gson()).toJson(fullList, getType()));
    }

    /**
     * Runs the same lookup as play but adds no try, and returns champ.getTries(). It still saves,
     * because the find methods may have just appended new entries that would otherwise be lost.
     */
    public static int canPlay(Context context, int listId, int champId) {
        int userId = Controller.getInstance().getUser().userId;
        List<ChampionatTries> fullList = get(context);
        ChampionatTries championatTry = findChampTry(fullList, userId);
        Champlist championatList = findChampList(championatTry, listId);
        Champ champ = findChamp(championatList, champId);
        saveTriesToPref(context, (new Gson()).toJson(fullList, getType()));
        return champ.getTries();
    }

    /**
     * Scans for the first championship with a matching id. On a miss it appends a new Champ to the
     * list's own collection, so the caller gets an object that is already part of the tree that
     * will be saved.
     */
    private static Champ findChamp(Champlist championatList, int champId) {
        List<Champ> champs = championatList.getList();
        for (int i = 0; i < champs.size(); i++) {
            if (champs.get(i).getId() == champId) return champs.get(i);
        }
        Champ champ = new Champ(champId);
        champs.add(champ);
        return champ;
    }

    /**
     * Same find-or-append rule as findChamp, keyed by list id inside one user's entry.
     */
    private static Champlist findChampList(ChampionatTries championatTry, int listId) {
        List<Champlist> champlists = championatTry.getList();
        for (int i = 0; i < champlists.size(); i++) {
            if (champlists.get(i).getListID() == listId) return champlists.get(i);
        }
        Champlist champlist = new Champlist(listId);
        champlists.add(champlist);
        return champlist;
    }

    /**
     * Same find-or-append rule at the top level, keyed by user id; a duplicate user id resolves to
     * the first match.
     */
    private static ChampionatTries findChampTry(List<ChampionatTries> fullList, int userId) {
        for (int i = 0; i < fullList.size(); i++) {
            if (fullList.get(i).getUserID() == userId) return fullList.get(i);
        }
        ChampionatTries championatTries = new ChampionatTries(userId);
        fullList.add(championatTries);
        return championatTries;
    }

    /**
     * The "[]" default means a first run yields an empty list, so the first call for any user
     * builds the whole chain of entries.
     */
    private static List<ChampionatTries> get(Context context) {
        return (new Gson()).fromJson(getTriesFromPref(context), getType());
    }

    private static String getTriesFromPref(Context context) {
        return Preferences.getString(context, "PREF_CHAMP_TRY", "[]");
    }

    private static void saveTriesToPref(Context context, String data) {
        Preferences.putString(context, "PREF_CHAMP_TRY", data);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson creates
     * ChampionatTries objects rather than plain maps.
     */
    private static Type getType() {
        return new TypeToken<List<ChampionatTries>>() {
        }.getType();
    }

}
