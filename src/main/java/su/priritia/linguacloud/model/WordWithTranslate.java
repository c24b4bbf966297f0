/*
 * Display and study row for one word and its translation, built either from a list Word or from a
 * MyDictionary entry. It serves three list contracts: as a WordItem it has a position and type
 * WORD, and as ItemsAndHeaders and ListItem it reports WORD_WITH_TRANSLATE. The translation text
 * is set later, either from a single string or by joining a list of Translate or Translation
 * titles with "; ". Natural ordering is alphabetical by word, while IDComparator orders rows by
 * word_id.
 */
package su.priritia.linguacloud.model;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.database.model.MyDictionary;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;

public class WordWithTranslate implements WordItem, Comparable<WordWithTranslate>, ItemsAndHeaders,
        ListItem {
    public int word_id;
    public int list_id;
    public int user_id;
    public String word;
    public String translate;
    public int known;
    public long known_date;
    public int totalScore; // mydict + score
    public int score;
    public int myDictId;
    public boolean newWord;
    public boolean played;
    public boolean asTeacher;
    public boolean locked;
    public int state;
    public State closeState;
    public boolean checked;
    public boolean forDict;

    public int pos;

    /**
     * Leaves translate null for setTranslate or one of the setFull methods to fill. newWord is
     * true only when Is_new equals 1, and state is taken directly from the Word's word state.
     */
    public WordWithTranslate(Word word) {
        this.list_id = word.getList_id();
        this.word_id = word.getId();
        this.known = word.getKnown();
        this.known_date = word.getKnown_date();
        this.word = word.getWord();
        this.totalScore = word.getMydict_score() + word.getScore();
        this.newWord = word.getIs_new() == 1;
        this.score = word.getScore();
        this.state = word.getWordState();
    }

    /**
     * Marks the row as a dictionary row through forDict and derives state from score and known
     * instead of reading it.
     */
    public WordWithTranslate(MyDictionary myDictionary) {
        this.word = myDictionary.getWord();
        this.translate = myDictionary.getTranslate();
        this.known = myDictionary.getKnown();
        this.score = myDictionary.getScore();
        forDict = true;
        myDictId = myDictionary.getId();


        // Caps score at 100, so a stored 130 is treated as 100 both in the field and in the check
        // below.
        if (this.score > 100) this.score = 100;

        // Four state codes follow. Known 0 with score at the cap gives 3013, and known 0 below the
        // cap gives 3012. Known 1 gives 3011, and any other known value, such as 2, gives 3010.
        if (this.score >= 100 && this.known == 0) {
            this.state = 3013;
        } else if (this.score < 100 && this.known == 0) {
            this.state = 3012;
        } else if (this.known == 1) {
            this.state = 3011;
        } else {
            this.state = 3010;
        }
    }

    public WordWithTranslate() {

    }

    /**
     * Writes id, word, score, known, known_date and combined score to the Android log on one line
     * under the tag WWT.
     */
    public void print() {
        int id = word_id;
        String word = this.word;
        int score = this.score;
        int known = this.known;
        long kd = this.known_date;
        int mds = this.totalScore;

        Log.i("WWT", "print: " +
                "id " + id + " | " +
                "word " + word + " | " +
                "score " + score + " | " +
                "known " + known + " | " +
                "kd " + kd + " | " +
                "mds " + mds);
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Case-sensitive String.compareTo on word; a null word on either side throws.
     */
    @Override
    public int compareTo(@NonNull WordWithTranslate wordWithTranslate) {
        return this.word.compareTo(wordWithTranslate.word);
    }

    @Override
    public Consts.ItemType getItemType() {
        return Consts.ItemType.WORD_WITH_TRANSLATE;
    }


    @Override
    public int getPos() {
        return pos;
    }

    @Override
    public void setPos(int pos) {
        this.pos = pos;
    }

    @NotNull
    @Override
    public Consts.ItemType getItemViewType() {
        return Consts.ItemType.WORD_WITH_TRANSLATE;
    }

    /**
     * Joins every title with "; " and then trims the last separator, so titles cat and kitty
     * become "cat; kitty". An empty list gives an empty string, while a null list throws.
     */
    public void setFullTranslate(List<Translate> translate) {
        StringBuilder builder = new StringBuilder();

        if (translate.size() != 0) {
            for (int i = 0; i < translate.size(); i++) {
                builder.append(translate.get(i).getTitle()).append("; ");
            }
            // Drops the trailing "; " appended after the last title.
            builder.setLength(builder.length() - 2);

            this.translate = builder.toString();
        } else {
            this.translate = "";
        }

    }

    /**
     * Same joining as setFullTranslate, but reads the translation field of each Translation.
     */
    public void setFullTranslation(List<Translation> translate) {
        StringBuilder builder = new StringBuilder();

        if (translate.size() != 0) {
            for (int i = 0; i < translate.size(); i++) {
                builder.append(translate.get(i).translation).append("; ");
            }
            builder.setLength(builder.length() - 2);

            this.translate = builder.toString();
        } else {
            this.translate = "";
        }

    }

    @Override
    public int getType() {
        return WORD;
    }

    public enum State {
        LEFT,
        RIGHT,
        CENTER
    }

    /**
     * Ascending by word_id; the result is the difference of the ids, so 5 against 9 returns -4.
     */
    public static class IDComparator implements Comparator<WordWithTranslate> {

        @Override
        public int compare(WordWithTranslate wordWithTranslate, WordWithTranslate t1) {
            return wordWithTranslate.word_id - t1.word_id;
        }
    }
}
