/*
 * Wraps android.util.Log so that debug, info and verbose messages can be suppressed globally, per
 * exact tag or per tag prefix. Warnings and errors bypass the mute checks. Mute settings are
 * static and last for the whole process.
 */
package su.priritia.linguacloud.helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Logg {

    private static Set<String> muteSet = new HashSet<>();
    private static List<String> muteList = new ArrayList<>();
    private static boolean mute = false;

    /**
     * false records the class's toString() for exact tag matching, true for prefix matching.
     * Class.toString() yields "class " followed by the full class name, so tags only match if they
     * are built the same way.
     */
    public static void mute(Class clazz, boolean mute) {
        if(!mute) {
            mute(clazz);
        } else {
            muteList.add(clazz.toString());
        }
    }

    public static void mute(Class clazz) {
        muteSet.add(clazz.toString());
    }

    public static void mute(boolean mute) {
        Logg.mute = mute;
    }

    /**
     * Checks the global switch first, then exact tags, then each prefix in insertion order.
     */
    private static boolean isMuted(String tag) {
        if(mute) return true;
        if(muteSet.contains(tag)) return true;
        int size = muteList.size();
        for(int i = 0; i < size; i++){
            if(tag.startsWith(muteList.get(i))) return true;
        }
        return false;
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void d(String tag, String message) {
        if(isMuted(tag)) return;
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void e(String tag, Throwable t) {
        // Uses the throwable's own message as the log text.
        Log.e(tag, t.getMessage(), t);
    }

    public static void i(String tag, String message) {
        if(isMuted(tag)) return;
        Log.i(tag, message);
    }

    public static void v(String tag, String message) {
        if(isMuted(tag)) return;
        Log.v(tag, message);
    }
}
