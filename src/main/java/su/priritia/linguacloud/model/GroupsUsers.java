/*
 * Gson model that lists group members as UserProfile objects under Users, with a Status code.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupsUsers {

    @SerializedName("Users")
    @Expose
    public List<UserProfile> users = null;

    @SerializedName("Status")
    @Expose
    public int status;
}
