/*
 * Gson model of a login reply: Status and Reason, plus a Token, a UserId and a key. The key field
 * maps from a lower-case key while the others are capitalised.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @Expose
    @SerializedName("Status")
    public int status;

    @Expose
    @SerializedName("Reason")
    public String reason;

    @Expose
    @SerializedName("Token")
    public String token;

    @Expose
    @SerializedName("UserId")
    public int userId;

    @Expose
    @SerializedName("key")
    public String key;
}
