/*
 * Sync reply with status, message and reason. Key is parsed as an integer here, unlike the string
 * key in RegResponse.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncResponse {
    @Expose
    @SerializedName("Status")
    public int status;

    @Expose
    @SerializedName("Key")
    public int key;

    @Expose
    @SerializedName("Message")
    public String message;

    @Expose
    @SerializedName("Reason")
    public String reason;
}
