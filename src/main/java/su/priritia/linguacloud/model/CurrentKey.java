/*
 * Gson-mapped reply with an integer status, a key string and a message string.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CurrentKey {
    @Expose @SerializedName("Status")
    public int status;

    @Expose @SerializedName("Key")
    public String key;

    @Expose @SerializedName("Message")
    public String message;
}
