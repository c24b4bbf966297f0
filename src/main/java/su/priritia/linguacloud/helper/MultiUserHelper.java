/*
 * Keeps the device's known accounts as one JSON array under PREF_USERS and tracks the last
 * logged-in user id separately through Preferences. Each update reads the full list with getUsers,
 * changes the first entry whose userID matches, and writes the whole list back with Gson. Several
 * methods take the current user id from Controller and look that user up in the stored list.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.model.MultiUser;

public class MultiUserHelper {

    private static final String TAG = "MultiUserHelper";
    /**
     * Saved as the last-login id to mean that nobody is signed in.
     */
    public static final int NO_USER = 0;
    /**
     * Value written by resetUsersKeys to clear both keys.
     */
    private static final String NO_KEY = "";

    public static void setNoUser(Context context) {
        Preferences.saveLastLogin(NO_USER, context);
    }

    public static void setUser(int userId, Context context) {
        Preferences.saveLastLogin(userId, context);
    }

    /**
     * Appends without checking for an existing userID; updateMultiUser calls this only after
     * finding no match.
     */
    private static void saveUser(MultiUser newUser, Context context) {
        List<MultiUser> multiUsers = getUsers(context);
        multiUsers.add(newUser);
        String usersStr = new Gson().toJson(multiUsers);
        saveUsersToPref(context, usersStr);
    }

    /**
     * Linear scan over a freshly parsed list; returns the first match, or null when none matches.
     */
    public static MultiUser getUserBySocialID(String socialID, Context context) {
        List<MultiUser> multiUsers = getUsers(context);
        for (int i = 0;i<multiUsers.size();i++) {
            if (multiUsers.get(i).getSocialID().equals(socialID)) {
                return multiUsers.get(i);
            }
        }
        return null;
    }

    public static MultiUser getUserByMail(String email, Context context) {
        List<MultiUser> multiUsers = getUsers(context);
        for (int i = 0;i<multiUsers.size();i++) {
            if (multiUsers.get(i).getEmail().equals(email)) {
                return multiUsers.get(i);
            }
        }
        return null;
    }

    public static MultiUser getUserByID(int userID, Context context) {
        List<MultiUser> multiUsers = getUsers(context);
        for (int i = 0;i<multiUsers.size();i++) {
            if (multiUsers.get(i).getUserID() == userID) {
                return multiUsers.get(i);
            }
        }
        return null;
    }

    /**
     * Targets the user currently held by Controller. If no entry matches, the unchanged list is
     * still written back.
     */
    public static void updateMainlayout(int layoutCode, Context context) {
        List<MultiUser> multiUsers = getUsers(context);
        for (int i = 0;i<multiUsers.size();i++) {
            if (multiUsers.get(i).getUserID() == Controller.getInstance().getUser().userId) {
                multiUsers.get(i).setMainLayout(layoutCode);
                break;
            }
        }
        String usersStr = new Gson().toJson(multiUsers);
        saveUsersToPref(context, usersStr);
    }

    /**
     * An unknown id leaves every entry as it was, but the list is still rewritten.
     */
    public static void updateAutoLogin(int userID, boolean autoLogin, Context context) {
        List<MultiUser> multiUsers = getUsers(context);
        for (int i = 0;i<multiUsers.size();i++) {
            if (multiUsers.get(i).getUserID() == userID) {
                multiUsers.get(i).setAutoLogin(autoLogin);
                break;
            }
        }
        String usersStr = new Gson().toJson(multiUsers);
        saveUsersToPref(context, usersStr);
    }

    public static void setHidden(int userID, boolean hidden, Context context) {
        List<MultiUser> multiUsers = getUsers(context);
        for (int i = 0;i<multiUsers.size();i++) {
            if (multiUsers.get(i).getUserID() == userID) {
                multiUsers.get(i).setHidden(hidden);
                break;
            }
        }
        String usersStr = new Gson().toJson(multiUsers);
        saveUsersToPref(context, usersStr);
    }

    public static boolean needToUpdateCurKey(String from, Context context) {
        // Compares the stored sync key with the given one as strings and reports true when they
        // differ.
        MultiUser currentMultiUser = getUserByID(Controller.getInstance().getUser().userId, context);
        String syncKey = currentMultiUser.getSyncKey();
        return !syncKey.equals(from);
    }

    /**
     * Treats both keys as integers and asks for an update only when the server value exceeds the
     * stored one by more than 60: stored 1000 with server 1061 gives true, 1060 gives false. A key
     * that does not parse counts as 0 after its stack trace is printed.
     */
    public static boolean needToUpdateCurKey2(String syncKeyFromServer, Context context) {
        MultiUser currentMultiUser = getUserByID(Controller.getInstance().getUser().userId, context);
        String syncKey = currentMultiUser.getSyncKey();
        int i1 = 0;
        try {
            i1 = Integer.valueOf(syncKey);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int i2 = 0;
        try {
            i2 = Integer.valueOf(syncKeyFromServer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return (i2 > (i1 + 60)) ;
    }

    /**
     * Same string comparison as needToUpdateCurKey, applied to the list key.
     */
    public static boolean needToUpdateListKey(String listKey, Context context) {
        return !getUserByID(Controller.getInstance().getUser().userId, context).getListKey().equals(listKey);
    }

    /**
     * Clears both keys through two separate read-and-write passes over the stored list.
     */
    public static void resetUsersKeys(int userID, Context context) {
        updateSyncKey(userID, NO_KEY, context);
        updateListKey(userID, NO_KEY, context);
    }

    public static void updateSyncKey(int userID, String syncKey, Context context) {
        List<MultiUser> multiUsers = getUsers(context);
        for (int i = 0;i<multiUsers.size();i++) {
            if (multiUsers.get(i).getUserID() ==  userID) {
                multiUsers.get(i).getSyncKey();
                multiUsers.get(i).setSyncKey(syncKey);
                break;
            }
        }
        String usersStr = new Gson().toJson(multiUsers);
        saveUsersToPref(context, usersStr);
    }

    /**
     * Same as updateSyncKey, with the id taken from Controller's current user.
     */
    public static void updateCurrentUserSyncKey(String syncKey, Context context) {
        int userID = Controller.getInstance().getUser().userId;
        List<MultiUser> multiUsers = getUsers(context);
        for (int i = 0;i<multiUsers.size();i++) {
            if (multiUsers.get(i).getUserID() ==  userID) {
                multiUsers.get(i).getSyncKey();
                multiUsers.get(i).setSyncKey(syncKey);
                break;
            }
        }
        String usersStr = new Gson().toJson(multiUsers);
        saveUsersToPref(context, usersStr);
    }

    public static void updateListKey(int userID, String listKey, Context context) {
        List<MultiUser> multiUsers = getUsers(context);
        for (int i = 0;i<multiUsers.size();i++) {
            if (multiUsers.get(i).getUserID() ==  userID) {
                multiUsers.get(i).setListKey(listKey);
                break;
            }
        }
        String usersStr = new Gson().toJson(multiUsers);
        saveUsersToPref(context, usersStr);
    }

    public static void updateExpDate(int userID, long expDate, Context context) {
        List<MultiUser> multiUsers = getUsers(context);
        for (int i = 0;i<multiUsers.size();i++) {
            if (multiUsers.get(i).getUserID() ==  userID) {
                multiUsers.get(i).setExpDate(expDate);
                break;
            }
        }
        String usersStr = new Gson().toJson(multiUsers);
        saveUsersToPref(context, usersStr);
    }

    /**
     * Adds the user when its id is absent and otherwise replaces the stored entry in place. The
     * add runs only on the last index, after all earlier entries missed. With ids [3, 7] and new
     * id 9, i=0 misses, then i=1 misses and is last, so 9 is appended.
     */
    public static void updateMultiUser(MultiUser newMultiUser, Context context) {
        List<MultiUser> multiUsers = getUsers(context);
        // An empty list never enters the loop, so this branch stores the first user.
        if (multiUsers.size() == 0) {
            saveUser(newMultiUser, context);
        } else {
            for (int i = 0; i < multiUsers.size(); i++) {
                if (multiUsers.get(i).getUserID() == newMultiUser.getUserID()) {
                    replaceUsers(context, multiUsers, multiUsers.get(i), newMultiUser);
                    break;
                }
                if (i == multiUsers.size() - 1) {
                    saveUser(newMultiUser, context);
                }
            }
        }
    }

    private static void replaceUsers(Context context, List<MultiUser> multiUsers, MultiUser multiUserToRemove, MultiUser multiUser) {
        // Keeps the old entry's position; indexOf locates it through equals.
        int indexAt = multiUsers.indexOf(multiUserToRemove);
        multiUsers.remove(indexAt);
        // keep the locally stored settings of the replaced user
        multiUser.setAutoLogin(multiUserToRemove.isAutoLogin());
        // The incoming user's own values for these fields are discarded, so updateMultiUser cannot
        // change them; the dedicated update methods do.
        multiUser.setSyncKey(multiUserToRemove.getSyncKey());
        multiUser.setListKey(multiUserToRemove.getListKey());
        multiUser.setMainLayout(multiUserToRemove.getMainLayout());
        multiUser.setExpDate(multiUserToRemove.getExpDate());
        multiUsers.add(indexAt,multiUser);
        String usersStr = new Gson().toJson(multiUsers);
        saveUsersToPref(context, usersStr);
    }

    /**
     * Parses into a new list on every call, so callers may modify it before saving. If the stored
     * string is not a JSON array, the result is empty. If an element cannot be read, the loop
     * stops and returns what was parsed so far.
     */
    public static List<MultiUser> getUsers(Context context) {
        List<MultiUser> result = new ArrayList<>();
        String usersJson = getUsersFromPref(context);
        try {
            JSONArray jsonArray = new JSONArray(usersJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(parseUser(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * name, email, type, userID, autoLogin and isHidden are required: a missing one makes get*
     * throw, and null is returned. The other fields use opt* and fall back to an empty string, 0
     * or 0L.
     */
    private static MultiUser parseUser(JSONObject jUser) {
        MultiUser multiUser = null;
        try {
            multiUser = MultiUser.Builder()
                    .setName(jUser.getString("name"))
                    .setEmail(jUser.getString("email"))
                    .setPassword(jUser.optString("password"))
                    .setSocialID(jUser.optString("socialID"))
                    .setType(jUser.getInt("type"))
                    .setUserID(jUser.getInt("userID"))
                    .setAutoLogin(jUser.getBoolean("autoLogin"))
                    .setHidden(jUser.getBoolean("isHidden"))
                    .setSyncKey(jUser.optString("syncKey"))
                    .setListKey(jUser.optString("listKey"))
                    .setMainLayout(jUser.optInt("mainLayout"))
                    .setSocialType(jUser.optString("socialType"))
                    .setExpDate(jUser.optLong("expDate"))
                    .build();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return multiUser;
    }

    private static void saveUsersToPref(Context context, String usersJson) {
        Preferences.putString(context, "PREF_USERS", usersJson);
    }

    private static String getUsersFromPref(Context context) {
        // Defaults to an empty JSON array, so a fresh install parses to an empty list.
        return Preferences.getString(context, "PREF_USERS", "[]");
    }
}
