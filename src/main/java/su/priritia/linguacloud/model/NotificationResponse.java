/*
 * Gson envelope for a notification fetch: a status code plus the list of Notification records.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationResponse {

    @Expose
    @SerializedName("Status")
    public int status;

    @Expose
    @SerializedName("Notifications")
    public List<Notification> notifications;
}
