/*
 * Gson-mapped word state for sync: known and new flags, known date, list, word text and
 * translations.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncWord {

    @Expose
    @SerializedName("user_id")
    public int userId;

    /**
     * The underscore is needed because new is a Java keyword. The JSON key remains "new".
     */
    @Expose
    @SerializedName("new")
    public int _new;

    @Expose
    @SerializedName("known")
    public int known;

    @Expose
    @SerializedName("known_date")
    public int knownDate;

    @Expose
    @SerializedName("_id")
    public int id;

    /**
     * Typed as Object, so Gson fills it with generic maps, lists, strings or numbers, depending on
     * the JSON shape.
     */
    @Expose
    @SerializedName("translations")
    public Object translations;


    @Expose
    @SerializedName("word")
    public String word;

    @Expose
    @SerializedName("list_id")
    public int listId;

    @Expose
    @SerializedName("d")
    public int d;

}
