/*
 * Runs a 30-second timer on the main thread's Handler. While switched on, each tick posts a sticky
 * RuntimeUpdateEvent to the default EventBus if the device is online and OfflineQueueManager
 * reports canLogout. The timer starts in the private constructor and keeps rescheduling itself
 * whether or not the updater is on; on() and off() only decide whether a tick posts.
 */
package su.priritia.linguacloud.helper;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import su.priritia.linguacloud.LinguaCloudApp;
import su.priritia.linguacloud.event.RuntimeUpdateEvent;

public class RuntimeUpdater {

    private final static String TAG = OfflineQueueManager.class.getSimpleName();
    public final static int SLEEP_TIME = 30 * 1000;

    private static RuntimeUpdater instance = new RuntimeUpdater();
    private boolean running;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                tryStart();
            }
            handler.postDelayed(this, SLEEP_TIME);
        }
    };

    public static RuntimeUpdater getInstance() {
        if (instance == null) {
            instance = new RuntimeUpdater();
        }
        return instance;
    }

    private RuntimeUpdater() {
        run();
    }

    private void tryStart() {
        if (Utils.isOnline(LinguaCloudApp.context) && OfflineQueueManager.getInstance().canLogout()) {
            EventBus.getDefault().postSticky(new RuntimeUpdateEvent());
        }
    }

    /**
     * Each call schedules one more self-repeating chain, so calling it again makes ticks more
     * frequent.
     */
    public void run() {
        handler.postDelayed(updateTask, SLEEP_TIME);
    }

    public void on() {
        running = true;
    }

    public void off() {
        running = false;
    }
}
