/*
 * Gson-mapped reply that carries only a numeric status.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SimpleStatusResponse {
    @SerializedName("Status")
    @Expose
    public int status;
}
