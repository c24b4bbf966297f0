/*
 * Gson-mapped reply that carries a status, the id of a created record and a reason.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseWithID {
    @SerializedName("Status")
    @Expose
    public int status;

    @SerializedName("Id")
    @Expose
    public int id;

    @SerializedName("Reason")
    @Expose
    public String reason;

}
