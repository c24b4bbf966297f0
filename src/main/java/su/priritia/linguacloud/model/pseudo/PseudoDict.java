/*
 * A flat copy of a MyDictionary row plus a caller-given key, with public fields for serialization.
 * The values are read once in the constructor, so later setter calls on the source row do not show
 * up here.
 */
package su.priritia.linguacloud.model.pseudo;

import su.priritia.linguacloud.database.model.MyDictionary;

public class PseudoDict {

    public String word;

    public String translate;

    public int score;

    public int known;

    public String creationDate;

    public String key;

    public PseudoDict(MyDictionary dict, String key) {
        this.word = dict.getWord();
        this.translate = dict.getTranslate();
        this.score = dict.getScore();
        this.known = dict.getKnown();
        this.creationDate = dict.getCreation_date();
        this.key = key;

    }

}
