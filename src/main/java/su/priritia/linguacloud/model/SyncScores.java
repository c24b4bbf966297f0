/*
 * Gson-mapped score record for sync, linking a word, list and user to a translation and its score.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncScores {

    @Expose
    @SerializedName("score")
    public int score;

    @Expose
    @SerializedName("user_id")
    public int userId;

    @Expose
    @SerializedName("translate")
    public String translate;

    @Expose
    @SerializedName("_id")
    public int id;

    @Expose
    @SerializedName("word_id")
    public int wordId;

    @Expose
    @SerializedName("list_id")
    public int listId;

}
