/*
 * Empty marker object with no fields; receivers tell it apart only by class.
 */
package su.priritia.linguacloud.event;

public class RuntimeUpdateEvent {
    public RuntimeUpdateEvent(){}
}
