/*
 * Immutable pair of string keys, syncKey and listKey, stored exactly as passed (null included) and
 * returned by their getters.
 */
package su.priritia.linguacloud.event;

public class OnSyncEndEvent {
    private String syncKey;
    private String listKey;

    public String getSyncKey() {
        return syncKey;
    }

    public String getListKey() {
        return listKey;
    }

    public OnSyncEndEvent(String syncKey, String listKey) {
        this.syncKey = syncKey;
        this.listKey = listKey;
    }
}
