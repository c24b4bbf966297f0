/*
 * Gson-mapped pair of a route string and a data string, bound to the keys "route" and "data".
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BigDataPost {
    @Expose @SerializedName("route")
    public String route;
    @Expose @SerializedName("data")
    public String data;
}
