/*
 * Wraps a title string, set once in the constructor and read through getTitle.
 */
package su.priritia.linguacloud.test;

public class DataNewWord {
    private String title;

    public DataNewWord(String title) {
        this.title = title;
    }

    public String getTitle() { return title; }
}
