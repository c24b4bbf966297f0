/*
 * Immutable record of four values reported together: a changed flag, a sync key, a list key and a
 * setSyncOff flag, all fixed in the constructor.
 */
package su.priritia.linguacloud.event;

public class RuntimeUpdateEndEvent {
    private boolean somethingChange;
    private String syncKey;
    private String listKey;
    private boolean setSyncOff;

    public boolean isSomethingChange() {
        return somethingChange;
    }

    public String getSyncKey() {
        return syncKey;
    }

    public String getListKey() {
        return listKey;
    }

    public boolean isSetSyncOff() {
        return setSyncOff;
    }

    /**
     * Order is boolean, String, String, boolean; the two keys share a type, so swapping syncKey
     * and listKey compiles without error.
     */
    public RuntimeUpdateEndEvent(boolean somethingChange, String syncKey, String listKey, boolean setSyncOff) {
        this.somethingChange = somethingChange;
        this.syncKey = syncKey;
        this.listKey = listKey;
        this.setSyncOff = setSyncOff;
    }
}
