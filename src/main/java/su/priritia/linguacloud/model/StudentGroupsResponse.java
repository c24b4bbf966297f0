/*
 * Gson envelope with a status and the student's groups. The groups list stays null if the key is
 * absent.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import su.priritia.linguacloud.database.model.Group;

public class StudentGroupsResponse {

    @SerializedName("Status")
    @Expose
    public int status;

    @SerializedName("Groups")
    @Expose
    public List<Group> groups = null;

}
