/*
 * Gson model for a status reply holding a numeric Status and a textual Reason, read from
 * capitalized JSON keys.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserCheck {
    @Expose
    @SerializedName("Status")
    public int status;

    @Expose
    @SerializedName("Reason")
    public String reason;

}
