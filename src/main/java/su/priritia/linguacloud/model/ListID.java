/*
 * Gson model of a reply that carries a list Id and a Status code.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListID {

    @Expose
    @SerializedName("Status")
    public int status;

    @Expose
    @SerializedName("Id")
    public int id;
}
