/*
 * Limits a user to three tries within a sliding window. Each of three slots holds the timestamp of
 * one try, or 0 when the slot is free. A slot frees itself once 3600 timestamp units have passed.
 * Instances for all users are stored together as a JSON list through Preferences.getLives and
 * Preferences.saveTry. Callers get the current user's instance with getMyTry, change it, and store
 * it with save.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import su.priritia.linguacloud.Controller;

public class ChampionshipTry {
    /**
     * Three slots mean at most three tries inside one window; a value of 0 marks a free slot.
     */
    private int[] tries = new int[3];

    private int userID;

    public ChampionshipTry(int userID) {
        this.userID = userID;
    }

    /**
     * Fills the first free slot and does nothing if all three are taken. Expired slots are cleared
     * only by updateTries, which this method does not call. So a full array stays full here until
     * canPlay or getCurrentTries has run.
     */
    public void addTry() {
        for (int i = 0; i < tries.length; i++) {
            if (tries[i] == 0) {
                tries[i] = Utils.getTimeStamp();
                break;
            }
        }
    }

    public int getUserID() {
        return userID;
    }

    /**
     * Returns the number of free slots after clearing expired ones. For example, with slots
     * [now-100, now-4000, 0], the second slot is cleared and the result is 2.
     */
    public int getCurrentTries() {
        updateTries();
        int tr = 0;
        for (int i = 0; i < tries.length; i++) {
            if (tries[i] == 0) tr++;
        }
        return tr;
    }

    // Frees slots used more than an hour ago
    private void updateTries() {
        for (int i = 0; i < tries.length; i++) {
            if (Utils.getTimeStamp() - tries[i] >= 60 * 60) {
                tries[i] = 0;
            }
        }
    }


    /**
     * True as soon as one slot is free after expiry has been applied.
     */
    public boolean canPlay() {
        updateTries();
        for (int i = 0; i < tries.length; i++) {
            if (tries[i] == 0) return true;
        }
        return false;
    }

    /**
     * Replaces the first stored entry for the logged-in user, whose id is taken from Controller
     * and not from tr. It then appends tr and writes the whole list back.
     */
    public static void save(ChampionshipTry tr, Context context) {
        List<ChampionshipTry> list = getTries(context);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserID() == Controller.getInstance().getUser().userId) {
                list.remove(i);
                break;
            }
        }
        list.add(tr);
        save(list, context);
    }

    private static List<ChampionshipTry> getTries(Context context) {
        String list = Preferences.getLives(context);
        List<ChampionshipTry> championshipTries = (new Gson()).fromJson(list, getTypeToken());
        return championshipTries;
    }

    /**
     * If several entries match, the last one wins. A missing entry gives a fresh instance with all
     * slots free, which is not stored until save is called.
     */
    public static ChampionshipTry getMyTry(Context context) {
        List<ChampionshipTry> list = getTries(context);
        ChampionshipTry tr = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserID() == Controller.getInstance().getUser().userId) tr = list.get(i);
        }
        if (tr == null) tr = new ChampionshipTry(Controller.getInstance().getUser().userId);
        return tr;
    }

    private static void save(List<ChampionshipTry> list, Context context) {
        Preferences.saveTry(context, list);
    }

    public static Type getTypeToken() {
        return new TypeToken<List<ChampionshipTry>>() {
        }.getType();
    }

}
