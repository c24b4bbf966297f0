/*
 * Gson-mapped media search hit with source, titles, artist, object type and image. Two local flags
 * mark the main choice and a no-cover placeholder.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchResult implements Cloneable{

    @SerializedName("Source")
    @Expose
    public String source;

    @SerializedName("Title")
    @Expose
    public String title;

    @SerializedName("SubTitle")
    @Expose
    public String subTitle;

    @SerializedName("Url")
    @Expose
    public String url;

    @SerializedName("Artist")
    @Expose
    public String artist;

    @SerializedName("ObjectType")
    @Expose
    public String objectType;

    @SerializedName("Image")
    @Expose
    public String image;

    /**
     * main and noCover are not mapped from JSON.
     */
    public boolean main;
    public boolean noCover;

    /**
     * When noItem is true, builds a placeholder entry whose source is a fixed label and whose
     * noCover is set. When false, all fields stay null or false.
     */
    public SearchResult(boolean noItem) {
        if(noItem) {
            source = "Нет обложки";
            noCover = true;
        }
    }

    public SearchResult() {
    }

    /**
     * Object.clone gives a shallow copy, so the clone shares the same String references.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
