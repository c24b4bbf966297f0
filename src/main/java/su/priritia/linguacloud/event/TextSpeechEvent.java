/*
 * Immutable holder for a single text string, stored without checks.
 */
package su.priritia.linguacloud.event;

public class TextSpeechEvent {

    private String text;

    public TextSpeechEvent(String text){
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
