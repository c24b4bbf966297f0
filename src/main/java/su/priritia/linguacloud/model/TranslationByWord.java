/*
 * Gson-mapped translation tied to a word id, optionally built from a database Translate.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import su.priritia.linguacloud.database.model.Translate;

public class TranslationByWord {

    @SerializedName("WordId")
    @Expose
    public int wordId;

    @SerializedName("Id")
    @Expose
    public int id;

    @SerializedName("Title")
    @Expose
    public String title;

    @SerializedName("Cnt")
    @Expose
    public String cnt;

    @SerializedName("Pos")
    @Expose
    public String pos;

    /**
     * Copies only id, word id and title. cnt and pos stay null.
     */
    public TranslationByWord(Translate translate) {
        this.id = translate.getId();
        this.wordId = translate.getWord_id();
        this.title = translate.getTitle();
    }

    public TranslationByWord() {
    }

}
