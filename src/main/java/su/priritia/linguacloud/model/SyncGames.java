/*
 * Gson-mapped game session record for sync: score, game, time spent, list, user, creation date and
 * local _id.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncGames {


    @Expose
    @SerializedName("score")
    public int score;

    @Expose
    @SerializedName("user_id")
    public int userId;

    @Expose
    @SerializedName("creation_date")
    public int creationDate;

    @Expose
    @SerializedName("game")
    public int game;

    @Expose
    @SerializedName("spent_time")
    public int spentTime;

    @Expose
    @SerializedName("list_id")
    public int listId;

    @Expose
    @SerializedName("_id")
    public int id;

}
