/*
 * Collects the settings for creating a championship through setters: text, game type, expiry,
 * group and list ids, and a word list. The word list is stored as the string that
 * Utils.makeWordsForChamp returns, together with its size.
 */
package su.priritia.linguacloud.model;

import java.util.List;

import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.helper.Utils;

public class CreateChamp {
    private String text = "";
    /**
     * Stays null until setWords is called.
     */
    private String words;
    private int gameType;
    private int expDate;
    private int groupID;
    private int listID;
    private int wordsCount;

    /**
     * wordsCount has no setter and is set only here, from the list size, so 20 words give 20.
     */
    public void setWords(List<Word> words) {
        this.words = Utils.makeWordsForChamp(words);
        wordsCount = words.size();
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getText() {
        return text;
    }
    public String getWords() {
        return words;
    }

    public int getGameType() {
        return gameType;
    }
    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public int getExpDate() {
        return expDate;
    }
    public void setExpDate(int expDate) {
        this.expDate = expDate;
    }

    public int getGroupID() {
        return groupID;
    }
    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }
    public int getListID() {
        return listID;
    }

    public void setListID(int listID) {
        this.listID = listID;
    }

    public int getWordsCount() {
        return wordsCount;
    }
}
