/*
 * Pairs a list name with its word count, both set by the constructor.
 */
package su.priritia.linguacloud.test;

public class DataListEditor {
    public String name;
    public int wordsCount;


    public DataListEditor(String name, int wordsCount) {
        this.name = name;
        this.wordsCount = wordsCount;
    }
}
