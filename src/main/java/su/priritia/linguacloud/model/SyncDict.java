/*
 * Gson-mapped dictionary entry for sync: a word with its translation, score, known flag, creation
 * date, user and local _id.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncDict {

    @Expose
    @SerializedName("translate")
    public String translate;

    @Expose
    @SerializedName("score")
    public int score;

    @Expose
    @SerializedName("user_id")
    public int userId;

    @Expose
    @SerializedName("known")
    public int known;

    @Expose
    @SerializedName("creation_date")
    public String creationDate;

    @Expose
    @SerializedName("word")
    public String word;

    @Expose
    @SerializedName("_id")
    public int id;

}
