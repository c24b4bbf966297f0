/*
 * Gson model of a group results reply: a list of Result entries and a numeric Status code.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupResults {

    @SerializedName("Results")
    @Expose
    public List<Result> results;

    @SerializedName("Status")
    @Expose
    public int status;
}
