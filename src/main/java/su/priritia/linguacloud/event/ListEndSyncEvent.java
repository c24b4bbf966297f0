/*
 * Immutable pair of int ids, _id and groupID, fixed in the constructor and returned by their
 * getters without any validation.
 */
package su.priritia.linguacloud.event;

public class ListEndSyncEvent {
    private int _id;
    private int groupID;

    public ListEndSyncEvent(int _id, int groupID){
        this._id = _id;
        this.groupID = groupID;
    }

    public int get_id() {
        return _id;
    }

    public int getGroupID() {
        return groupID;
    }
}
