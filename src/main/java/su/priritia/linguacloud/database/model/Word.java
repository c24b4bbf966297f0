/*
 * A Realm-stored word in a word list, exposed to Gson, with a known flag, a known date and two
 * scores. Their sum is the total score. isLearnedInThisWordList, isLearnInThisWordlistOrCanLearned
 * and getWordState all test the same known == 1, total ≥ 100 and known_date > 0 conditions. The
 * two constructors that take model objects fill only some fields and leave the rest at 0. Two
 * @Ignore lists hold translations in memory only and are not saved by Realm.
 */
package su.priritia.linguacloud.database.model;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import su.priritia.linguacloud.model.Translation;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.WordsByListID;

public class Word extends RealmObject {

    @PrimaryKey
    @Expose
    private int id;

    /**
     * Gson reads and writes this under the JSON key "new", which cannot be a Java field name
     * because it is a reserved word.
     */
    @Expose
    @SerializedName("new")
    private int is_new;

    /**
     * Indexed so that Realm queries by list can use the index.
     */
    @Index
    @Expose
    private int list_id;

    @Expose
    private int mydict_score;

    @Expose
    private int number;

    /**
     * Gson maps this to the JSON key "PortionId".
     */
    @Expose
    @SerializedName("PortionId")
    private int portion_id;

    @Expose
    private int score;

    @Expose
    private int known;

    @Expose
    private int known_date;

    @Index
    @Expose
    private String word;


    @Ignore
    public List<Translate> translatesIfCopy;

    /**
     * For example, known 1 with score 70 plus mydict 30 (total 100) and known_date 5 gives true,
     * but known_date 0 gives false.
     */
    public boolean isLearnedInThisWordList() {
        boolean k = getKnown() == 1 && getTotalScore() >= 100 && getKnown_date() > 0;
        return k;
    }

    /**
     * Also true for a word not yet known whose total is below 100. For example, known 0 with total
     * 40 gives true, known 0 with total 120 gives false, and known 1 with total 50 gives false.
     */
    public boolean isLearnInThisWordlistOrCanLearned(){
        return getKnown() == 1 && getTotalScore() >= 100 && getKnown_date() > 0
                || getTotalScore() < 100 && getKnown() == 0;
    }

    public int getTotalScore() {
        return getScore() + getMydict_score();
    }

    // 3010..3013 are the word state codes; a total score of 100 counts as learned
    public int getWordState() {
        int isK = getKnown();
        int ts = getTotalScore();
        int kd = getKnown_date();
        // The branches are tested in order. This first one is the same test as
        // isLearnedInThisWordList.
        if (isK == 1 && ts >= 100 && kd > 0){
            return 3010;
        } else if (isK == 1 && ts >= 100 && kd == 0){
            return 3013;
        } else if (isK == 1 && ts < 100) {
            return 3011;
        } else
            return 3012;
    }


    public Word() {
    }

    /**
     * Logs to the Android log under the tag WORD; list_id, number and is_new are not included.
     */
    public void print() {
        int  id = getId();
        String word = getWord();
        int score = getScore();
        int known = getKnown();

        int kd = getKnown_date();
        int mds = getMydict_score();
        int pid = getPortion_id();
        Log.i("WORD", "print: " + "id "+ id +" | word " + word + " | score " + score + " | known " + known + " | kd " + kd + " | mds " + mds +  " | pid " + pid);
    }

    /**
     * Only id, list and text are set, so known, known_date and both scores stay 0 and getWordState
     * returns 3012.
     */
    public Word(WordsByListID wbl) {
        this.id = wbl.id;
        this.list_id = wbl.listId;
        this.word = wbl.title;
    }

    /**
     * The scores stay 0, so the total is 0 and getWordState returns 3011 when known is 1 and 3012
     * otherwise.
     */
    public Word(WordWithTranslate word) {
        this.list_id = word.list_id;
        this.id = word.word_id;
        this.known = word.known;
        this.known_date = (int) word.known_date;
        this.word = word.word;
    }


    @Ignore
    public List<Translation> translations;

    public void setTranslations(List<Translation> translations) {
        this.translations = translations;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getList_id() {
        return list_id;
    }

    public void setList_id(int list_id) {
        this.list_id = list_id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getKnown() {
        return known;
    }

    public void setKnown(int known) {
        this.known = known;
    }

    public int getKnown_date() {
        return known_date;
    }

    public void setKnown_date(int known_date) {
        this.known_date = known_date;
    }

    public int getPortion_id() {
        return portion_id;
    }

    public void setPortion_id(int portion_id) {
        this.portion_id = portion_id;
    }

    public int getMydict_score() {
        return mydict_score;
    }

    public void setMydict_score(int mydict_score) {
        this.mydict_score = mydict_score;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }
}
