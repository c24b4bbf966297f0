/*
 * Translation as exchanged in JSON, with text, id, score and total score. It can be built from a
 * database Translate.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import su.priritia.linguacloud.database.model.Translate;

public class Translation {

    @SerializedName("translation")
    @Expose
    public String translation;

    @SerializedName("total_score")
    @Expose
    public int total_score;

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("score")
    @Expose
    public int score;

    /**
     * Copies title, id and score. total_score is not set and stays 0.
     */
    public Translation(Translate translate) {
        this.translation = translate.getTitle();
        this.id = translate.getId();
        this.score = translate.getScore();
    }

    public Translation() {
    }

    @Override
    public String toString() {
        return "id:" + id + " | translation:" + translation;
    }
}
