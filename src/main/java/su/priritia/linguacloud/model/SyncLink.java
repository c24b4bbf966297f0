package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a link sync record (api/v1/sync/get_links), the fields of the stored Link.
 */
public class SyncLink {

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("list_id")
    public int listId;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("cover_url")
    public String coverUrl;

}
