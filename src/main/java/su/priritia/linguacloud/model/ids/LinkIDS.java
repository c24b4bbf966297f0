package su.priritia.linguacloud.model.ids;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one link entry of a list; coverUrl holds the JSON "cover_url" value.
 */
public class LinkIDS {

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("cover_url")
    @Expose
    public String coverUrl;

}
