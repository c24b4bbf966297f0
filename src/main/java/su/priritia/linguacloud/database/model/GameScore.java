/*
 * Stores one played game session for a word list in Realm, packing the per-word results into two
 * comma-separated strings, scores and words_ids, that match by position. getPlayedWordsIds and
 * parseAndGetScores read those strings back. makeDetails expands them into one GameScoreDetail per
 * position, each tied back to this record's id. The SyncGames2 constructor copies every persisted
 * field from a synced record, including its id.
 */
package su.priritia.linguacloud.database.model;

import com.google.gson.annotations.Expose;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.su_priritia_linguacloud_database_model_GameScoreRealmProxyInterface;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.model.SyncGames2;

public class GameScore
        extends
        RealmObject
        implements su_priritia_linguacloud_database_model_GameScoreRealmProxyInterface {

    @Expose
    @PrimaryKey
    private int id;

    @Expose
    @Index
    private int list_id;

    @Expose
    private int game;

    @Expose
    private String scores;

    // Comma-separated word ids, parallel to scores
    @Expose
    private String words_ids;

    @Expose
    private int spent_time;

    @Expose
    @Index
    private int creation_date;

    public GameScore() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies all seven persisted fields one-to-one, so the local primary key equals the synced
     * record's id.
     */
    public GameScore(SyncGames2 synced) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(synced.id);
        realmSet$list_id(synced.listId);
        realmSet$game(synced.game);
        realmSet$scores(synced.scores);
        realmSet$words_ids(synced.wordsIds);
        realmSet$spent_time(synced.spentTime);
        realmSet$creation_date(synced.creationDate);
    }

    public void print() {
        String print = "listId " + realmGet$list_id()
                +" | " + "game " + realmGet$game()
                +" | " + "scores " + realmGet$scores();
    }

    /**
     * Splits words_ids on commas and parses each piece. At the first piece that is not an integer,
     * the stack trace is printed and the ids parsed so far are returned. So "3,7,x,9" gives [3,
     * 7], and an empty string gives an empty list.
     */
    public List<Integer> getPlayedWordsIds() {
        List<Integer> ids = new ArrayList<>();
        try {
            String[] split = realmGet$words_ids().split(",");
            for (int i = 0; i < split.length; i++) {
                ids.add(Integer.parseInt(split[i]));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Sums the comma-separated scores, e.g. "5,3,2" gives 10. Any exception, including a null
     * scores string, ends the loop and returns the running total, so "5,x,2" gives 5 and null
     * gives 0.
     */
    public int parseAndGetScores() {
        int total = 0;
        try {
            String[] sc = realmGet$scores().split(",");
            for (int i = 0; i < sc.length; i++) {
                total += Integer.parseInt(sc[i]);
            }
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * Builds detail rows without adding them to the realm; the caller persists them. The two
     * strings are paired by index, so words_ids needs at least as many entries as scores,
     * otherwise an ArrayIndexOutOfBoundsException escapes. A non-numeric piece throws
     * NumberFormatException, since nothing here catches it. For scores "4,0" and words_ids "11,12"
     * the result is two details, word 11 with score 4 and word 12 with score 0, both pointing at
     * parent's id.
     */
    public static List<GameScoreDetail> makeDetails(GameScore parent, Realm realm) {
        String[] scores = parent.realmGet$scores().split(",");
        String[] wordsIds = parent.realmGet$words_ids().split(",");
        // The base value is fetched once before the loop; each detail's id then comes from
        // DBController.Incrementer.getGameScoreDetailID given that same base.
        int newUniqueDetailsID = NotMainRealm.getUniqID(GameScoreDetail.class, realm);
        List<GameScoreDetail> details = new ArrayList<>(scores.length * 2);
        for (int i = 0; i < scores.length; i++) {
            GameScoreDetail details1 = new GameScoreDetail();
            details1.setGame_score_id(parent.realmGet$id());
            details1.setId(DBController.Incrementer.getGameScoreDetailID(newUniqueDetailsID));
            details1.setScore(Integer.parseInt(scores[i]));
            details1.setWord_id(Integer.parseInt(wordsIds[i]));
            details.add(details1);
        }
        return details;
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getList_id() {
        return realmGet$list_id();
    }

    public void setList_id(int list_id) {
        realmSet$list_id(list_id);
    }

    public int getGame() {
        return realmGet$game();
    }

    public void setGame(int game) {
        realmSet$game(game);
    }

    public String getScores() {
        return realmGet$scores();
    }

    public void setScores(String scores) {
        realmSet$scores(scores);
    }

    public String getWords_ids() {
        return realmGet$words_ids();
    }

    public void setWords_ids(String words_ids) {
        realmSet$words_ids(words_ids);
    }

    public int getSpent_time() {
        return realmGet$spent_time();
    }

    public void setSpent_time(int spent_time) {
        realmSet$spent_time(spent_time);
    }

    public int getCreation_date() {
        return realmGet$creation_date();
    }

    public void setCreation_date(int creation_date) {
        realmSet$creation_date(creation_date);
    }

    @Override
    public int realmGet$creation_date() {
        return creation_date;
    }

    @Override
    public int realmGet$game() {
        return game;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$list_id() {
        return list_id;
    }

    @Override
    public String realmGet$scores() {
        return scores;
    }

    @Override
    public int realmGet$spent_time() {
        return spent_time;
    }

    @Override
    public String realmGet$words_ids() {
        return words_ids;
    }

    @Override
    public void realmSet$creation_date(int creation_date) {
        this.creation_date = creation_date;
    }

    @Override
    public void realmSet$game(int game) {
        this.game = game;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$list_id(int list_id) {
        this.list_id = list_id;
    }

    @Override
    public void realmSet$scores(String scores) {
        this.scores = scores;
    }

    @Override
    public void realmSet$spent_time(int spent_time) {
        this.spent_time = spent_time;
    }

    @Override
    public void realmSet$words_ids(String words_ids) {
        this.words_ids = words_ids;
    }
}
