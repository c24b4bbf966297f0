/*
 * Limits a user to one championship game per 3600 timestamp units. It stores each user's last-game
 * timestamp in a JSON list under PREF_CHAMP_ONE_HOUR. canPlay creates a user's entry (with last
 * game 0) the first time it is asked. addTry only updates an entry that already exists, so canPlay
 * must run for a user before addTry can record anything.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import su.priritia.linguacloud.model.Container2;

public class ChampinshipOneHour {
    /**
     * obj1 tells whether enough time has passed and obj2 carries the last-game stamp. For example,
     * with a current stamp of 10000 and a last game at 7000, the gap is 3000, so obj1 is false and
     * obj2 is 7000.
     */
    public static Container2<Boolean, Integer> canPlay(Context context, int userId) {
        Container2<Boolean, Integer> container2 = new Container2<>();
        ChampinshipOneHour.Champ champ = getChamp(context, userId);
        container2.obj1 = (Utils.getTimeStamp() - champ.getLastGame()) >= 3600;
        container2.obj2 = champ.getLastGame();
        return container2;
    }

    /**
     * Sets the current stamp on every entry with this user id. If there is none, the list is saved
     * back unchanged.
     */
    public static void addTry(Context context, int userId) {
        List<Champ> list = getListFromPref(context);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserID() == userId) {
                list.get(i).setLastGame(Utils.getTimeStamp());
            }
        }
        saveTriesToPref(context, list);
    }

    /**
     * On a miss, a new entry with lastGame 0 is appended and saved at once, so a later addTry
     * finds it.
     */
    private static Champ getChamp(Context context, int userId) {
        List<Champ> list = getListFromPref(context);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserID() == userId) return list.get(i);
        }
        Champ set = new Champ(userId, 0);

        list.add(set);
        saveTriesToPref(context, list);
        return set;
    }

    private static List<Champ> getListFromPref(Context context) {
        return (new Gson()).fromJson(getTriesFromPref(context), getType());
    }

    private static String getTriesFromPref(Context context) {
        return Preferences.getString(context, "PREF_CHAMP_ONE_HOUR", "[]");
    }

    private static void saveTriesToPref(Context context, String s) {
        Preferences.putString(context, "PREF_CHAMP_ONE_HOUR", s);
    }

    /**
     * Serializes the whole list and hands it to the string overload, which overwrites the stored
     * value.
     */
    private static void saveTriesToPref(Context context, List<Champ> list) {
        String data = (new Gson()).toJson(list, getType());
        saveTriesToPref(context, data);
    }

    private static Type getType() {
        return new TypeToken<List<ChampinshipOneHour.Champ>>() {
        }.getType();
    }

    /**
     * Gson writes the field names userID and lastGame as the JSON keys, so renaming them would
     * stop stored data from loading into these fields.
     */
    private static class Champ {
        private int userID, lastGame;

        public Champ(int userID, int lastGame) {
            this.userID = userID;
            this.lastGame = lastGame;
        }

        public int getUserID() {
            return userID;
        }

        public int getLastGame() {
            return lastGame;
        }

        public void setLastGame(int lastGame) {
            this.lastGame = lastGame;
        }

    }
}
