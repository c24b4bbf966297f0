/*
 * Plain text row used in word item lists. It reports SIMPLE_DESC and the fixed type code 5.
 */
package su.priritia.linguacloud.model;

import su.priritia.linguacloud.Consts;

public class SimpleWordsDesc implements WordItem, ItemsAndHeaders {
    public String text;
    public int pos;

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
        return Consts.ItemType.SIMPLE_DESC;
    }

    /**
     * Code 5 keeps this row distinct from PortionDesc, which returns 4.
     */
    @Override
    public int getType() {
        return 5;
    }

    public SimpleWordsDesc(String text) {
        this.text = text;
    }

    public SimpleWordsDesc(int pos) {
        this.pos = pos;
    }

    public SimpleWordsDesc() {
    }
}
