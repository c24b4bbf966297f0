package su.priritia.linguacloud.event;

/**
 * Asks MainActivity to offer a debug text to other apps: the title and the text to send.
 */
public class DebugIntentEvent {
    private final String title;
    private final String desc;

    public DebugIntentEvent(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
