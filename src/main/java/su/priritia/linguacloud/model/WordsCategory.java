/*
 * Category header row in a word list that also acts as a sticky header. The constructor argument
 * called name is stored as the int state, alongside an optional count and position.
 */
package su.priritia.linguacloud.model;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

public class WordsCategory implements WordItem, StickyHeader {
    public int state;
    public int count;

    public int pos;

    /**
     * Only state is set here; count and pos stay 0.
     */
    public WordsCategory(int name) {
        this.state = name;
    }

    public WordsCategory(int name, int count) {
        this.state = name;
        this.count = count;
    }

    public WordsCategory(int name, int count, int pos) {
        this.state = name;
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
    public int getType() {
        return CATEGORY;
    }
}
