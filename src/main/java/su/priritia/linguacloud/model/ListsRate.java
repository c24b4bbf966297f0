/*
 * Gson model of a rating reply: a Status code and the Rate as a double.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListsRate {

    @SerializedName("Status")
    @Expose
    public int status;

    @SerializedName("Rate")
    @Expose
    public double rate;
}
