/*
 * Times a Runnable with System.currentTimeMillis and keeps the elapsed milliseconds per key in one
 * static instance's map; print logs one key or all of them.
 */
package su.priritia.linguacloud.database;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Profiler {

    private static final String TAG = Profiler.class.toString();
    private static final Profiler instance = new Profiler();

    private Map<String, Long> map = new HashMap<>();

    public static void measure(Runnable r, String key) {
        measure(r, key, false);
    }

    public static void measure(Runnable r, String key, boolean p) {
        instance.map.put(key, System.currentTimeMillis());
        r.run();
        // The key first holds the start time, then the elapsed time: a start at 1000 and an end at
        // 1250 leave 250.
        long t = instance.map.get(key);
        instance.map.put(key, System.currentTimeMillis() - t);
        if(p)
            instance.print(key);
    }

    public void print(String key) {
        Log.d(TAG, String.format("%32s: %d ms", key, map.get(key)));
    }

    public static void print() {
        for(String key : instance.map.keySet()) {
            instance.print(key);
        }
    }
}
