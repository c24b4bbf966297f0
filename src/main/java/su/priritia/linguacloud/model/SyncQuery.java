/*
 * Gson-mapped query record for sync. Both "id" and "_id" are mapped, into separate fields.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncQuery {

    @Expose
    @SerializedName("query")
    public String query;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("user_id")
    public int userId;

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("list_id")
    public int listId;

    @Expose
    @SerializedName("_id")
    public int _id;

}
