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
     * Despite the flag name, false mutes the exact tag and true mutes every tag starting with it.
     * Both use clazz.toString(), which has the form "class a.b.C", so tags must match that form.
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
     * The global flag is checked first, then exact tags, then prefixes.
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

    /**
     * Warnings and errors bypass every mute setting.
     */
    public static void w(String vangelis, String message) {
        Log.w(vangelis, message);
    }

    public static void w(String vangelis, Throwable t) {
        Log.w(vangelis, t);
    }

    public static void d(String vangelis, String message) {
        if(isMuted(vangelis)) return;
        Log.d(vangelis, message);
    }

    public static void e(String vangelis, String message, Throwable t) {
        Log.e(vangelis, message, t);
    }

    public static void e(String vangelis, Throwable t) {
        Log.e(vangelis, t.getMessage(), t);
    }

    public static void i(String vangelis, String message) {
        if(isMuted(vangelis)) return;
        Log.i(vangelis, message);
    }

    public static void v(String vangelis, String message) {
        if(isMuted(vangelis)) return;
        Log.v(vangelis, message);
    }
}
