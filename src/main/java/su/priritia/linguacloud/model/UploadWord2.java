/*
 * Gson-serializable snapshot of one database Word, copying its fields under snake_case JSON names.
 * Only fields marked with Expose take part when Gson is set to require that annotation. The Word
 * constructor fills every field except translations, which stays null until a caller assigns it.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import su.priritia.linguacloud.database.model.Word;

public class UploadWord2 {
    @SerializedName("total_score")
    @Expose
    public int totalScore;

    @SerializedName("known")
    @Expose
    public int known;

    @SerializedName("portion_id")
    @Expose
    public int portionId;

    @SerializedName("score")
    @Expose
    public int score;

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("number")
    @Expose
    public int number;

    @SerializedName("list_id")
    @Expose
    public int listId;

    @SerializedName("word")
    @Expose
    public String word;

    /**
     * Named _new because new is a Java keyword; it carries the Word's Is_new value as an int.
     */
    @SerializedName("new")
    @Expose
    public int _new;

    @SerializedName("known_date")
    @Expose
    public int knownDate;

    @SerializedName("translations")
    @Expose
    public List<UploadTranslation> translations = null;

    public UploadWord2(Word w) {
        this.known = w.getKnown();
        this.portionId = w.getPortion_id();
        this.score = w.getScore();
        this.id = w.getId();
        this.number = w.getNumber();
        this.listId = w.getList_id();
        this.word = w.getWord();
        this.knownDate = w.getKnown_date();
        this._new = w.getIs_new();
        // Combined score is the list score plus the word's Mydict_score, so 40 and 25 give 65; the
        // score field keeps only the first part.
        this.totalScore = w.getScore() + w.getMydict_score();
    }

    /**
     * Gson uses a no-argument constructor when one exists, so this is the form used when reading
     * JSON.
     */
    public UploadWord2() {
    }
}
