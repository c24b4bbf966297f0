/*
 * Holds one word's result within a game session: game_score_id points to the id of the GameScore
 * it was expanded from by GameScore.makeDetails, word_id names the word, and score holds its
 * points. Both link columns are indexed for lookups by session or by word. Every getter and setter
 * goes through the realmGet$/realmSet$ accessors.
 */
package su.priritia.linguacloud.database.model;

import android.util.Log;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.su_priritia_linguacloud_database_model_GameScoreDetailRealmProxyInterface;

public class GameScoreDetail
        extends
        RealmObject
        implements su_priritia_linguacloud_database_model_GameScoreDetailRealmProxyInterface {

    @Expose
    @PrimaryKey
    private int id;

    @Expose
    @Index
    public int game_score_id;

    @Expose
    @Index
    private int word_id;

    @Expose
    private int score;


    /**
     * When the instance is a Realm proxy its object context is injected first; otherwise this is a
     * plain unmanaged object whose int fields start at 0.
     */
    public GameScoreDetail () {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Logs the session id, word id and score at info level under the tag "GSD". The score is
     * appended without a label, e.g. "print: gsID 5 | wordID 11 | 4".
     */
    public void print () {
    int gameScore = realmGet$game_score_id();
    int word_id = realmGet$word_id();
    int score = realmGet$score();
        String catted = "gsID " + gameScore +" | "
                  + "wordID " + word_id +" | "
                  + score;
        Log.i("GSD", "print: " + catted);
    }


    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getGame_score_id() {
        return realmGet$game_score_id();
    }

    public void setGame_score_id(int game_score_id) {
        realmSet$game_score_id(game_score_id);
    }

    public int getWord_id() {
        return realmGet$word_id();
    }

    public void setWord_id(int word_id) {
        realmSet$word_id(word_id);
    }

    public int getScore() {
        return realmGet$score();
    }

    public void setScore(int score) {
        realmSet$score(score);
    }

    @Override
    public int realmGet$game_score_id() {
        return game_score_id;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$score() {
        return score;
    }

    @Override
    public int realmGet$word_id() {
        return word_id;
    }

    @Override
    public void realmSet$game_score_id(int game_score_id) {
        this.game_score_id = game_score_id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$score(int score) {
        this.score = score;
    }

    @Override
    public void realmSet$word_id(int word_id) {
        this.word_id = word_id;
    }
}
