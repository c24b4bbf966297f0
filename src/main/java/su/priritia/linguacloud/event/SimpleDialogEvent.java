/*
 * Immutable holder for one text string, stored unchecked and returned by getText.
 */
package su.priritia.linguacloud.event;

public class SimpleDialogEvent {
    private String text;

    public SimpleDialogEvent(String text){
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
