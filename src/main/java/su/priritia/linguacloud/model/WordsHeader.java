/*
 * Header row carrying a word count and a position. As a WordItem it has type HEADER, and as a
 * ListItem it uses the HEADER view type.
 */
package su.priritia.linguacloud.model;

import org.jetbrains.annotations.NotNull;

import su.priritia.linguacloud.Consts;

public class WordsHeader implements WordItem, ListItem {
    public int count;
    public int pos;

    /**
     * pos stays 0 until setPos or the two-argument constructor sets it.
     */
    public WordsHeader(int count) {
        this.count = count;
    }

    public WordsHeader(int count, int pos) {
        this.count = count;
        this.pos = pos;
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
    @NotNull
    public Consts.ItemType getItemViewType() {
        return Consts.ItemType.HEADER;
    }

    @Override
    public int getType() {
        return HEADER;
    }
}
