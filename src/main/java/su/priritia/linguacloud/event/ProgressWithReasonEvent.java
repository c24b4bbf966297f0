/*
 * Extends ProgressEvent with an optional reason string and passes show to the parent.
 */
package su.priritia.linguacloud.event;

public class ProgressWithReasonEvent extends ProgressEvent {
    private String reason;

    /**
     * reason stays null with this constructor, so getReason callers must handle null.
     */
    public ProgressWithReasonEvent(boolean show) {
        super(show);
    }

    public ProgressWithReasonEvent(boolean show, String name) {
        super(show);
        reason = name;
    }

    public String getReason() {
        return reason;
    }
}
