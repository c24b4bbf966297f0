/*
 * Gson model of a groups reply, deserializing Group database records straight from the Groups key,
 * plus its Status code.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import su.priritia.linguacloud.database.model.Group;

public class GroupsResponse {

    @SerializedName("Groups")
    @Expose
    public List<Group> groups;

    @SerializedName("Status")
    @Expose
    public int status;
}
