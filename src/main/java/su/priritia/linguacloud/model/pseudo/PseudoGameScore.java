/*
 * Turns a GameScore into an all-string record plus a key, with field names matching column names.
 * Values from non-string getters go through String.valueOf, while scores and words_ids are taken
 * exactly as returned.
 */
package su.priritia.linguacloud.model.pseudo;

import su.priritia.linguacloud.database.model.GameScore;

public class PseudoGameScore {

    /**
     * Each default equals its field name. The constructor overwrites all eight fields, so no
     * default survives construction.
     */
    public String id = "id";
    public String list_id = "list_id";
    public String game = "game";
    public String scores = "scores";
    public String spent_time = "spent_time";
    public String creation_date = "creation_date";
    public String words_ids = "words_ids";
    public String key = "key";

    public PseudoGameScore(GameScore gameScore, String key) {
        this.id = String.valueOf(gameScore.getId());
        this.list_id = String.valueOf(gameScore.getList_id());
        this.game = String.valueOf(gameScore.getGame());
        this.scores = gameScore.getScores();
        this.spent_time = String.valueOf(gameScore.getSpent_time());
        this.creation_date = String.valueOf(gameScore.getCreation_date());
        this.words_ids = gameScore.getWords_ids();
        this.key = key;
    }

}
