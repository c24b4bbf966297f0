/*
 * Translation payload for upload: its text, own score and a combined total score.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import su.priritia.linguacloud.database.model.Translate;

public class UploadTranslation {
    @SerializedName("translation")
    @Expose
    public String translation;

    @SerializedName("total_score")
    @Expose
    public int totalScore;

    @SerializedName("score")
    @Expose
    public int score;

    public UploadTranslation() {
    }

    /**
     * totalScore adds the translation's score to its dictionary score. For example, 3 plus 2 gives
     * 5.
     */
    public UploadTranslation(Translate translate) {
        this.score = translate.getScore();
        this.translation = translate.getTitle();
        this.totalScore = translate.getScore() + translate.getMydict_score();
    }
}
