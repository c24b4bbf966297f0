/*
 * A Realm-stored record of one translation of a word, with its fields exposed to Gson. It can be
 * built from a TranslationByWord or filled through setters. Its two scores add up to a total
 * score.
 */
package su.priritia.linguacloud.database.model;

import android.util.Log;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import su.priritia.linguacloud.model.TranslationByWord;

public class Translate extends RealmObject {

    /**
     * Realm primary key, so ids must be unique among stored Translate objects.
     */
    @PrimaryKey
    @Expose
    private int id;

    @Expose
    private int mydict_score;

    @Expose
    private int number;


    /**
     * Indexed so that Realm queries that filter on the title can use the index.
     */
    @Index
    @Expose
    private String title;

    @Expose
    private int word_id;

    @Expose
    private int score;

    /**
     * Writes word id, title and both scores to the Android log under the tag TRANSLATE; id and
     * number are left out.
     */
    public void print() {
        int  wid = getWord_id();
        String t = getTitle();
        int sc = getScore();
        int mdsc = getMydict_score();
        Log.i("TRANSLATE", "print: " + "wid "+ wid +" | t " + t + " | sc " + sc + " | mdsc " + mdsc);
    }

    public Translate() {
    }

    /**
     * Copies only title, wordId and id; number, score and mydict_score keep their default of 0.
     */
    public Translate(TranslationByWord t) {
        this.title = t.title;
        this.word_id = t.wordId;
        this.id = t.id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWord_id() {
        return word_id;
    }

    public void setWord_id(int word_id) {
        this.word_id = word_id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getMydict_score() {
        return mydict_score;
    }

    public void setMydict_score(int mydict_score) {
        this.mydict_score = mydict_score;
    }

    /**
     * Sums the two scores, e.g. mydict_score 60 plus score 45 gives 105.
     */
    public int getTotalScore() {
        return getMydict_score() + getScore();
    }
}
