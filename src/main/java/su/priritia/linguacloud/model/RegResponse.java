/*
 * Gson-mapped registration reply, carrying a key, a message, a numeric status and a failure
 * reason.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegResponse {

    @SerializedName("Key")
    @Expose
    public String key;

    @SerializedName("Message")
    @Expose
    public String message;

    @SerializedName("Status")
    @Expose
    public int status;

    @SerializedName("Reason")
    @Expose
    public String reason;

}
