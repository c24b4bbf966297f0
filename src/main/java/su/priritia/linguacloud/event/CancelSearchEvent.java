/*
 * Empty marker object with no fields; receivers can tell it apart only by its class.
 */
package su.priritia.linguacloud.event;

public class CancelSearchEvent {
    public CancelSearchEvent(){

    }
}
