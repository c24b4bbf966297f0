/*
 * Plain record pairing a user, list and word with a translate string and a score.
 */
package su.priritia.linguacloud.model;

public class WordScore {
    public long _id;

    public int user_id;

    public int list_id;

    public int word_id;

    public String translate;

    public int score;
}
