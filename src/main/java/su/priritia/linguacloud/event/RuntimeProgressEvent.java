/*
 * Holds one boolean show; the false initializer is overwritten by the only constructor.
 */
package su.priritia.linguacloud.event;

public class RuntimeProgressEvent {
    private boolean show = false;

    public RuntimeProgressEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
