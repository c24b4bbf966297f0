/*
 * Immutable holder for a single int cover value, set once in the constructor.
 */
package su.priritia.linguacloud.event;

public class CoverChooseEvent {
    private int cover;
    public CoverChooseEvent(int cover){
        this.cover = cover;
    }

    public int getCover() {
        return cover;
    }
}
