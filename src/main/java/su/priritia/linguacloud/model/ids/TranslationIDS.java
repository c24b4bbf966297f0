/*
 * Gson model of one translation text with its score and total score, as held in
 * WordIDS.translations.
 */
package su.priritia.linguacloud.model.ids;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TranslationIDS {
    @SerializedName("translation")
    @Expose
    public String translation;
    @SerializedName("score")
    @Expose
    public int score;
    @SerializedName("total_score")
    @Expose
    public int totalScore;
}
