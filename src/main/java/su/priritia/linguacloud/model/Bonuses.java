/*
 * Gson-mapped bonus entry holding a social network string and an integer date-added value.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bonuses {
    @Expose @SerializedName("social_network")
    public String socialNetwork;

    @Expose @SerializedName("date_added")
    public int dateAdded;
}
