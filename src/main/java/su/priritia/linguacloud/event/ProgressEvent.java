package su.priritia.linguacloud.event;

/**
 * Shows or hides the main progress overlay: RuntimeProgressEvent under the name its posters and
 * MainActivity use. A subclass, so a RuntimeProgressEvent never reaches this one's subscriber.
 */
public class ProgressEvent extends RuntimeProgressEvent {

    public ProgressEvent(boolean show) {
        super(show);
    }
}
