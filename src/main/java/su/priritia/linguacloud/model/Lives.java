/*
 * A per-user limit of five plays, each refilling one day after it is spent, with the entries for
 * all users kept together as one JSON list in Preferences. A slot holds 0 when free or the
 * timestamp when it was spent. getCurrentLives and canPlay free expired slots before they count.
 * The static helpers load the list, find or replace the entry for the user Controller currently
 * holds, and write the list back.
 */
package su.priritia.linguacloud.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.Utils;

public class Lives {

    private int[] lives = new int[5];
    private int userID;

    public Lives(int userID) {
        this.userID = userID;
    }

    /**
     * Fills the first free slot with the current time. When all five slots are spent, the call
     * changes nothing.
     */
    public void addTry() {
        for (int i = 0; i < lives.length; i++) {
            if (lives[i] == 0) {
                lives[i] = Utils.getTimeStamp();
                break;
            }
        }
    }

    public int getUserID() {
        return userID;
    }

    public int getCurrentLives() {
        updateLives();
        int c = 0;
        for (int i = 0; i < lives.length; i++) {
            if (lives[i] == 0) {
                c++;
            }
        }
        return c;
    }

    // a used life is restored after one day (in seconds)
    private void updateLives() {
        for (int i = 0; i < lives.length; i++) {
            int now = Utils.getTimeStamp();
            // A slot spent at 1000 is still used at 87399 (a difference of 86399) and is freed at
            // 87400.
            if (now - lives[i] >= 86400) {
                lives[i] = 0;
            }
        }
    }

    public boolean canPlay() {
        updateLives();
        for (int i = 0; i < lives.length; i++) {
            if (lives[i] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first stored entry whose id matches Controller's current user, not
     * lives.getUserID(), then appends the given object and writes the list.
     */
    public static void save(Lives lives, Context context) {
        List<Lives> livesList = getLives(context);
        for (int i = 0; i < livesList.size(); i++) {
            if (livesList.get(i).getUserID() == Controller.getInstance().getUser().userId) {
                livesList.remove(i);
                break;
            }
        }
        livesList.add(lives);
        save(livesList, context);
    }

    private static List<Lives> getLives(Context context) {
        String livesStr = Preferences.getLives(context);
        List<Lives> lives = new Gson().fromJson(livesStr, getTypeToken());
        return lives;
    }

    /**
     * If several entries match, the last one wins. With no match, a fresh set with all slots free
     * is returned, and it is stored only when save is called.
     */
    public static Lives getMyLives(Context context) {
        List<Lives> livesList = getLives(context);
        Lives lives = null;
        for (int i = 0; i < livesList.size(); i++) {
            if (livesList.get(i).getUserID() == Controller.getInstance().getUser().userId) {
                lives = livesList.get(i);
            }
        }
        if (lives == null) {
            lives = new Lives(Controller.getInstance().getUser().userId);
        }
        return lives;
    }

    private static void save(List<Lives> lives, Context context) {
        Preferences.saveLives(context, lives);
    }

    /**
     * Gives Gson the generic List<Lives> type, which erasure would otherwise hide from fromJson.
     */
    public static Type getTypeToken() {
        return new TypeToken<List<Lives>>() {
        }.getType();
    }
}
