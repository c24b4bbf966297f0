/*
 * Gson-mapped record for one notification as it appears in the list carried by
 * NotificationResponse. Each field is bound to the capitalized JSON key named in its
 * @SerializedName annotation.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {
    @Expose
    @SerializedName("NotificationId")
    public int notificationId;
    @SerializedName("UserId")
    @Expose
    public int userId;
    @SerializedName("Title")
    @Expose
    public String title;
    @SerializedName("Body")
    @Expose
    public String body;
    @SerializedName("Data")
    @Expose
    public String data;
    @SerializedName("Created")
    @Expose
    public int created;
}
