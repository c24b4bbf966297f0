/*
 * Gson-mapped reply with an integer status and a key string.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckSync {
    @Expose @SerializedName("Status")
    public int status;

    @Expose @SerializedName("key")
    public String key;
}
