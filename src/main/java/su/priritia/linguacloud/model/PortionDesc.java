/*
 * Descriptor row that shows which portion of a word list is being viewed, out of how many. It
 * takes part in both item hierarchies, reporting PORTION_DESC and the fixed type code 4.
 */
package su.priritia.linguacloud.model;

import kotlin.Pair;

import su.priritia.linguacloud.Consts;

public class PortionDesc implements WordItem, ItemsAndHeaders {
    private static final String TAG = "PortionDesc";
    public int portionNumber;
    public int portionCount;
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
        return Consts.ItemType.PORTION_DESC;
    }

    @Override
    public int getType() {
        return 4;
    }

    /**
     * The pair's first value is the portion count and its second is a zero-based index made
     * one-based. For example, (5, 0) gives portion 1 of 5.
     */
    public PortionDesc(Pair<Integer, Integer> c) {
        this.portionCount = c.getFirst();
        this.portionNumber = c.component2()+1;
    }
}
