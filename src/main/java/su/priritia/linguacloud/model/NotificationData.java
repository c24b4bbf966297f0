/*
 * Numeric identifiers attached to a notification, read either from JSON through Gson or from
 * string values. getTypeToken supplies the reflected type to pass to Gson when deserializing.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class NotificationData implements Serializable {

    @SerializedName("champ_id")
    @Expose
    public int champId;

    @Expose
    @SerializedName("is_new")
    public int isNew;
    @Expose
    @SerializedName("group_id")
    public int groupId;
    @Expose
    @SerializedName("list_id")
    public int listId;

    public NotificationData() {}

    public NotificationData(int champId, int isNew, int groupId, int listId) {
        this.champId = champId;
        this.isNew = isNew;
        this.groupId = groupId;
        this.listId = listId;
    }

    /**
     * Null champId or isNew leaves that field at 0. groupId and listId are parsed without a null
     * check, so a null or non-numeric value throws NumberFormatException.
     */
    public NotificationData(String champId, String isNew, String groupId, String listId) {
        if(champId != null) {
            this.champId = Integer.parseInt(champId);
        }
        if(isNew != null) {
            this.isNew = Integer.parseInt(isNew);
        }
        this.groupId = Integer.parseInt(groupId);
        this.listId = Integer.parseInt(listId);
    }

    /**
     * The anonymous TypeToken subclass captures the generic type at runtime, so Gson can
     * deserialize this class from a Type.
     */
    public static Type getTypeToken() {
        return new TypeToken<NotificationData>() {}.getType();
    }

}
