/*
 * Description row with optional text and a position. As a WordItem it has type DESC, and as an
 * ItemsAndHeaders entry it has item type DESC.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public class WordsDesc implements WordItem, ItemsAndHeaders {
    public String text;
    public int pos;

    public WordsDesc(String text) {
        this.text = text;
    }

    /**
     * Position-only form; text remains null.
     */
    public WordsDesc(int pos) {
        this.pos = pos;
    }

    public WordsDesc() {

    }

    @Override
    public int getPos() {
        return pos;
    }

    @Override
    public void setPos(int pos) {
        this.pos = pos;
    }


    @Override
    public Consts.ItemType getItemType() {
        return Consts.ItemType.DESC;
    }

    @Override
    public int getType() {
        return DESC;
    }
}
