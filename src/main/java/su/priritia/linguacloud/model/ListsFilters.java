/*
 * Gson model of one list filter: its Id, Title and a Number from the server.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListsFilters {

    @SerializedName("Id")
    @Expose
    public int id;

    @SerializedName("Title")
    @Expose
    public String title;

    @SerializedName("Number")
    @Expose
    public int number;
}
