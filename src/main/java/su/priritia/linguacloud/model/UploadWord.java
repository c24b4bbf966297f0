/*
 * Upload form of a word: id, list, position number, known and new flags, known date and
 * translations. It is marked @Deprecated.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public class UploadWord {

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("known")
    @Expose
    public int known;

    /**
     * Named _new because new is a Java keyword. It is still sent under the JSON key "new".
     */
    @SerializedName("new")
    @Expose
    public int _new;

    @SerializedName("list_id")
    @Expose
    public int listId;

    @SerializedName("number")
    @Expose
    public int number;

    @SerializedName("word")
    @Expose
    public String word;

    @SerializedName("translation")
    @Expose
    public List<String> translation = null;

    @SerializedName("known_date")
    @Expose
    public int knownDate;

}
