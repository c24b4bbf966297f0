/*
 * Gson model of a reply that gives the dictionary sync_type as an int, with its Status.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyDictSyncType {

    @SerializedName("Status")
    @Expose
    public int status;

    @SerializedName("sync_type")
    @Expose
    public int syncType;
}
