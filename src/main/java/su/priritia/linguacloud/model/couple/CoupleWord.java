/*
 * Word-side card that adds no state of its own and answers false to isTranslate.
 */
package su.priritia.linguacloud.model.couple;

public class CoupleWord extends CoupleItem {

    public CoupleWord(int word_id, String text) {
        super(word_id, text);
    }

    public CoupleWord() {
        super();
    }

    public boolean isTranslate() {
        return false;
    }
}
