/*
 * Gson model of one saved query tied to a list by listId and to a user by userId, with _id and id
 * read from separate keys.
 */
package su.priritia.linguacloud.model.ids;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QueryIDS {

    @SerializedName("_id")
    @Expose
    public int _id;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("list_id")
    @Expose
    public int listId;
    @SerializedName("user_id")
    @Expose
    public int userId;
    @SerializedName("query")
    @Expose
    public String query;
    @SerializedName("type")
    @Expose
    public String type;

}
