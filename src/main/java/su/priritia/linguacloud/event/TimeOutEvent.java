/*
 * Empty marker object with no data; only its type carries meaning.
 */
package su.priritia.linguacloud.event;

public class TimeOutEvent {
    public TimeOutEvent() {

    }
}
