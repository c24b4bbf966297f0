/*
 * Gson model of a group search result; groups stays null when the Groups key is absent, and status
 * then stays zero.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import su.priritia.linguacloud.database.model.Group;

public class GroupsSearch {
    @SerializedName("Groups")
    @Expose
    public List<Group> groups = null;

    @SerializedName("Status")
    @Expose
    public int status;
}
