/*
 * Game session record for sync that carries word ids and their scores as strings, along with game,
 * time spent, list, user and local _id.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncGames2 {

    @Expose
    @SerializedName("words_ids")
    public String wordsIds;

    @Expose
    @SerializedName("scores")
    public String scores;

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
