/*
 * Gson model for a reply with Status, Message and an integer Key; its fields and JSON keys match
 * UserParentEmail exactly.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserShareLink {
    @Expose
    @SerializedName("Status")
    public int status;

    @Expose
    @SerializedName("Message")
    public String message;

    @Expose
    @SerializedName("Key")
    public int key;
}
