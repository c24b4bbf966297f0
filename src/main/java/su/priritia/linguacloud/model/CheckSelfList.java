/*
 * Gson-mapped reply holding a single integer read from the "Status" key.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckSelfList {
    @Expose @SerializedName("Status")
    public int status;
}
