/*
 * Row contract for word lists: a settable position and one of the type codes HEADER through
 * SIMPLE_DESC.
 */
package su.priritia.linguacloud.model;

public interface WordItem {
    int HEADER = 0;
    int CATEGORY = 1;
    int WORD = 2;
    int DESC = 3;
    int PORTION_DESC = 4;
    int SIMPLE_DESC = 5;

    int getPos();
    void setPos(int pos);
    int getType();
}
