/*
 * Polls a predicate on a background thread every 500 ms until it returns true, then reports the
 * number of sleeps taken through WaitingResultListener.onOK. The wait ends early with onError if
 * the optional interrupter returns true, if the retry limit is reached (600 by default, about five
 * minutes), or if the sleep is interrupted. Instances come only from builder(), whose Builder
 * writes straight into the enclosing WaitingThread; start is called once configuration is done.
 * Listener callbacks run on the polling thread, not on the caller's.
 */
package su.priritia.linguacloud.model;

import rx.functions.Func0;

public class WaitingThread {

    private static final String TAG = "WaitingThread";

    /**
     * Maximum number of sleeps before giving up. With a count of 0, a predicate that is false at
     * the first check goes straight to onError with "retry limit".
     */
    private int retryCount = DEF_RETRY_COUNT;

    private Thread thread;

    private static final int DEF_RETRY_COUNT = 600;

    private static final int THREAD_SLEEP = 500;

    private Func0<Boolean> predicate;
    private WaitingResultListener result;
    private Func0<Boolean> interrupter;

    private boolean withLog;
    /**
     * Set when the loop exits through an error path, so that onOK is not also called afterwards.
     */
    private boolean shutdown;

    /**
     * Counts completed sleeps and is never reset, so a second start continues from the previous
     * count.
     */
    private int currentRetry;

    private WaitingThread() {

    }

    public void start() {
        if (checkFields()) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    log("at start");
                    // The predicate is checked before each wait, so if it is already true onOK(0)
                    // is reported without sleeping.
                    while (!predicate.call()) {
                        log("loop");
                        // The interrupter is checked before the retry limit, so when both apply
                        // the reason given is "global interrupt".
                        if (checkGlobalInterrupter()) {
                            log("global interrupt");
                            result.onError("global interrupt");
                            shutdown = true;
                            break;
                        }

                        if (currentRetry >= retryCount) {
                            log("retry limit");
                            result.onError("retry limit");
                            shutdown = true;
                            break;
                        }

                        try {
                            Thread.sleep(THREAD_SLEEP);
                            // Counted only after a full sleep, so a predicate that turns true
                            // after three sleeps gives onOK(3).
                            currentRetry++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            result.onError("interrupted exc");
                            shutdown = true;
                            break;
                        }
                    }

                    log("out of loop");

                    if (!shutdown) {
                        result.onOK(currentRetry);
                    }
                }
            });
            thread.start();
        } else {
            log("checkFields");
            if (result != null)
                result.onError("null predicate? == " + (predicate == null));
        }
    }

    private boolean checkGlobalInterrupter() {
        if (interrupter != null) {
            return interrupter.call();
        } else {
            return false;
        }
    }

    // no output is produced, regardless of withLog
    private void log(String thingsThatHappened) {
    }

    private boolean checkFields() {
        if (predicate == null || result == null) {
            return false;
        }

        return true;
    }

    /**
     * Inner class: each setter writes into the WaitingThread that created it, and build returns
     * that same instance, so calling build twice yields one shared object.
     */
    public class Builder {
        public Builder predicate(Func0<Boolean> predicate) {
            WaitingThread.this.predicate = predicate;
            return this;
        }

        public Builder retryCount(int count) {
            WaitingThread.this.retryCount = count;
            return this;
        }

        public Builder onOK(WaitingResultListener result) {
            WaitingThread.this.result = result;
            return this;
        }

        public Builder withLogs(boolean withLogs) {
            WaitingThread.this.withLog = withLogs;
            return this;
        }

        public Builder globalInterrupter(Func0<Boolean> func) {
            WaitingThread.this.interrupter = func;
            return this;
        }

        public WaitingThread build() {
            return WaitingThread.this;
        }
    }

    public static Builder builder() {
        // The constructor is private, so this is the only way to obtain an instance.
        return new WaitingThread().new Builder();
    }

    public interface WaitingResultListener {
        void onOK(int retryCount);

        void onError(String reason);
    }
}
