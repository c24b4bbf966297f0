/*
 * Gson model for one word of a list with its list_id, id, title and transcription. Its
 * translations array stays null when that key is missing.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WordsByListID {

    @SerializedName("list_id")
    @Expose
    public int listId;

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("transcription")
    @Expose
    public String transcription;

    @SerializedName("translations")
    @Expose
    public List<Translation> translations = null;

}
