/*
 * Gson model of one word in a list, with scores, flags and its translations, plus a comparator
 * that orders words by id.
 */
package su.priritia.linguacloud.model.ids;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;

public class WordIDS {

    public static class IdComparator implements Comparator<WordIDS> {
        @Override
        public int compare(WordIDS word2, WordIDS word1) {
            // Sorts ascending by id despite the parameter names: ids 3 and 7 give -4, which puts
            // the first argument first.
            return (word2.id - word1.id);
        }
    }

    @SerializedName("id")
    @Expose
    public int id;
    /**
     * These keys carry a 2 suffix in JSON, so they do not match the list_id, _id and user_id keys
     * used by the list and query models.
     */
    @SerializedName("list_id2")
    @Expose
    public int listId2;
    @SerializedName("_id2")
    @Expose
    public int id2;
    @SerializedName("user_id2")
    @Expose
    public int userId2;
    @SerializedName("portion_id")
    @Expose
    public int portionId;
    @SerializedName("word")
    @Expose
    public String word;
    @SerializedName("score")
    @Expose
    public int score;
    @SerializedName("total_score")
    @Expose
    public int totalScore;
    @SerializedName("number")
    @Expose
    public int number;
    @SerializedName("translations")
    @Expose
    public List<TranslationIDS> translations = null;
    /**
     * Mapped from the key "new", which cannot be used as a Java field name.
     */
    @SerializedName("new")
    @Expose
    public int is_new;
    @SerializedName("known_date")
    @Expose
    public int knownDate;
    @SerializedName("known")
    @Expose
    public int known;

}
