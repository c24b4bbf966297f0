/*
 * Times named sections by storing, for each key, first a start time and then the elapsed
 * milliseconds in the same map slot. measure toggles a key: the first call records now, and the
 * second replaces it with now minus that start. For example, calls at 1000 and 1250 store 250,
 * which print or m(key, true) log as "0.250000 sec". Logging through m removes the key so it can
 * be timed again. A static mute flag silences logging for every instance.
 */
package su.priritia.linguacloud.helper;

import java.util.HashMap;
import java.util.Map;

public class Profiler {
    private static final String TAG = Profiler.class.toString();
    private final String name;
    private static boolean mute = false;

    private Map<String, Long> map = new HashMap<>();

    public Profiler(final String name) {
        this.name = name;
    }

    public void print() {
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            log(entry.getKey(), entry.getValue());
        }
    }

    private void log(final String key, final Long value) {
        if (value == null) {
            return;
        }
        if (mute) {
            return;
        }

        float result = value / 1000.f;
        Logg.d(TAG + "(" + Thread.currentThread().getId() + ")" + "-" + name, String.format("%s %.06f sec", key, result));
    }

    public void m(String key, boolean log) {
        measure(key);
        if (log) {
            log(key, map.get(key));
            map.remove(key);
        }
    }

    public void m(String key) {
        m(key, false);
    }

    public void measure(String key) {
        if (key == null) {
            return;
        }
        Long val = map.get(key);
        if (val == null) {
            map.put(key, System.currentTimeMillis());
        } else {
            map.put(key, System.currentTimeMillis() - val);
        }
    }

    public void measure(Runnable r, String key) {
        measure(r, key, false);
    }

    public void measure(Runnable r, String key, boolean log) {
        m(key);
        r.run();
        m(key, log);
    }

    public static void mute() {
        mute = true;
    }
}
