/*
 * Carries one boolean in a public, mutable field with no getter.
 */
package su.priritia.linguacloud.event;

public class LockEvent {
    public boolean lock;

    public LockEvent(boolean lock){
        this.lock = lock;
    }
}
