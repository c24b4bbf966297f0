/*
 * Gson model of a reply that holds the Lists assigned to groups and a numeric Status.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupsLists {

    @SerializedName("Lists")
    @Expose
    public List<Lists> lists;

    @SerializedName("Status")
    @Expose
    public int status;
}
