/*
 * Stores two things with Java serialization in the app's files directory: the signed-in user's
 * profile in the file named by USER, and cached group results in the file named by GROUP_RES.
 * Group results nest three levels: per-user entries keyed by user id, each holding per-group
 * entries keyed by group id, each holding a list of profiles. Reads return null when a file is
 * missing or cannot be deserialized. Write failures are printed, not rethrown, and every write
 * replaces the whole file.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.LinguaCloudApp;
import su.priritia.linguacloud.model.UserProfile;

public class CacheHelper {

    private static final String TAG = "CacheHelper";

    private static final String USER = "user";
    private static final String GROUP_RES = "groupRes";

    /**
     * Returns the directory from FileSystem.getFilesDir for the application context, not a file
     * inside it.
     */
    public static File getRequestsCache() {
        return new File(FileSystem.getFilesDir(LinguaCloudApp.context));
    }

    /**
     * The result of delete is ignored, so a missing file or a failed delete passes silently.
     */
    public static void deleteUser(Context context) {
        File file = new File(FileSystem.getFilesDir(context), USER);
        file.delete();
    }

// ******************************************************************************
    // работа с состоянием авторизации пользователя
    public static void serializeUser(Context context, UserProfile user, String token) {

        final File file = new File(FileSystem.getFilesDir(context), USER);
        ObjectOutputStream output = null;
        // The token is set on the passed profile before saving, so the caller's object changes as
        // well as the stored copy.
        user.token = token;
        try {
            // The false flag means overwrite: each save replaces the previous profile rather than
            // appending to it.
            output =
                    new ObjectOutputStream(new BufferedOutputStream(
                            new FileOutputStream(file, false)));
            output.writeObject(user);
           } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static UserProfile deserializeUser(Context context) {

        final File file = new File(FileSystem.getFilesDir(context), USER);
        UserProfile user = null;
        ObjectInputStream input = null;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(file);
            input = new ObjectInputStream(new BufferedInputStream(
                    fileInput));
            user = (UserProfile) input.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the object stream also closes the file stream beneath it. The file
                // stream is closed on its own only when the ObjectInputStream constructor failed,
                // e.g. on an empty file.
                if (input != null) input.close();
                else if (fileInput != null) fileInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return user;
    }
// ******************************************************************************
    // хранение результатов в группах для текущего пользователя

    public static void serializeGroupRes(Context context, int groupID, List<UserProfile> users) {
        final File file = new File(FileSystem.getFilesDir(context), GROUP_RES);
        // This is a read-modify-write: the whole stored structure is loaded, changed in memory and
        // written back, so results for other users and groups are kept.
        List<GroupResults> gres_l = deserializeGroupRes(context);

        Utils.printItem(gres_l);
        if(gres_l == null) {
            gres_l = new ArrayList<GroupResults>();
        }
        // The entry is chosen by the user id from Controller; the first save for that user creates
        // an empty entry.
        GroupResults all_res = find(gres_l);
        if(all_res == null) {
            all_res = new GroupResults(Controller.getInstance().getUser().userId);
            gres_l.add(all_res);
        }

        GroupRes res = findGR(all_res.list, groupID);
        if (res == null) {
            GroupRes gres = new GroupRes(groupID, users);
            all_res.list.add(gres);
        } else {
            // An existing group entry has its profile list replaced with the new one, not merged.
            res.list = users;
        }

        ObjectOutputStream output = null;
        try {
            output =
                    new ObjectOutputStream(new BufferedOutputStream(
                            new FileOutputStream(file, false)));
            output.writeObject(gres_l);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static GroupRes findGR(List<GroupRes> gres_l, int groupID) {
        GroupRes res = null;

        for(int i = 0; i < gres_l.size(); i++) {
            if(gres_l.get(i).groupID == groupID) {
                res = gres_l.get(i);
                break;
            }
        }
        return res;
    }
    private static GroupResults find(List<GroupResults> gres_l) {
        for(int i = 0; i < gres_l.size(); i++) {
            if(gres_l.get(i).userID == Controller.getInstance().getUser().userId) {
                return gres_l.get(i);
            }
        }
        return null;
    }

    /**
     * Walks the same nesting that serializeGroupRes writes. Returns null at whichever level is
     * missing: no readable file, no entry for the current user, or no entry for groupID.
     */
    public static  List<UserProfile> get(Context context, int groupID) {

        List<GroupResults> gres_l = deserializeGroupRes(context);

        Utils.printItems(gres_l, "get");
        if(gres_l == null) {
            return null;
        }

        GroupResults gres = find(gres_l);
        if(gres == null) return null;

        for(int i = 0; i < gres.list.size(); i++) {
            if (gres.list.get(i).groupID == groupID) {
                return gres.list.get(i).list;
            }
        }

        return null;
    }

    /**
     * The cast is unchecked, so the file must hold what serializeGroupRes wrote. A missing file
     * raises FileNotFoundException, which is an IOException, so the method returns null.
     */
    private static List<GroupResults> deserializeGroupRes(Context context) {

        final File file = new File(FileSystem.getFilesDir(context), GROUP_RES);
        List<GroupResults> users = null;
        ObjectInputStream input = null;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(file);
            input = new ObjectInputStream(new BufferedInputStream(
                    fileInput));
            users = (List<GroupResults>) input.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) input.close();
                else if (fileInput != null) fileInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    /**
     * One group's cached profile list, keyed by group id.
     */
    private static class GroupRes implements Serializable {
        int groupID;
        List<UserProfile> list;

        public GroupRes(int groupID, List<UserProfile> list) {

            this.groupID = groupID;
            this.list = list;
        }
    }

    /**
     * All cached group lists for one user id; the list starts empty.
     */
    private static class GroupResults implements Serializable {
        int userID;
        List<GroupRes> list;

        public GroupResults(int userID) {
            this.userID = userID;
            this.list = new ArrayList<GroupRes>();
        }

        public GroupRes getRes(int groupID) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).groupID == groupID) {  //нашли в результатах нужную группу
                    return list.get(i);
                }
            }
            return null;
        }

        /**
         * Removes any entry found for groupID and appends res, so a replaced entry moves to the
         * end of the list.
         */
        public void add(GroupRes res, int groupID) {
            GroupRes gres = getRes(groupID);
            if (gres == null) {
                list.add(res);
            } else {
                list.remove(gres);
                list.add(res);
            }

        }

    }

}
