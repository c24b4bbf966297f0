/*
 * Translation-side card, built either from one Translate row, whose id goes into translate_id, or
 * from a list of rows merged into one text, whose ids all go into trIds. The optional word
 * argument fills enText.
 */
package su.priritia.linguacloud.model.couple;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.database.model.Translate;

public class CoupleTranslate extends CoupleItem {
    /**
     * List constructors leave translate_id at 0, and single-row constructors leave trIds null, so
     * callers must know which kind they hold.
     */
    private int translate_id;
    private List<Integer> trIds;


    public CoupleTranslate(Translate translate) {
        super(translate.getWord_id(), translate.getTitle());
        this.translate_id = translate.getId();
    }

    public CoupleTranslate(List<Translate> tls) {
        // Needs a non-empty list, since get(0) throws on an empty one, and only the first row's
        // word id is kept.
        this.word_id = tls.get(0).getWord_id();
        this.text = makeFullTranslate(tls);

        trIds = new ArrayList<>();
        for (int i = 0; i < tls.size(); i++) {
            trIds.add(tls.get(i).getId());
        }
    }

    public CoupleTranslate(List<Translate> tls, String word) {
        this.word_id = tls.get(0).getWord_id();
        this.enText = word;
        this.text = makeFullTranslate(tls);

        trIds = new ArrayList<>();
        for (int i = 0; i < tls.size(); i++) {
            trIds.add(tls.get(i).getId());
        }
    }

    public CoupleTranslate(Translate translate, String word) {
        super(translate.getWord_id(), translate.getTitle(), word);
        this.translate_id = translate.getId();
    }

    public CoupleTranslate() {

    }

    private String makeFullTranslate(List<Translate> tls) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < tls.size(); i++) {
            stringBuilder.append(tls.get(i).getTitle());
            stringBuilder.append("; ");
        }

        if (tls.size() > 0) {
            // Cuts the trailing "; ", e.g. titles "cat" and "kitten" give "cat; kitten". The size
            // check stops an empty builder being given a length of -2.
            stringBuilder.setLength(stringBuilder.length() - 2);
        }

        return stringBuilder.toString();
    }

    public int getTranslate_id() {
        return translate_id;
    }

    public List<Integer> getTranslateIds() {
        return trIds;
    }

    public boolean isTranslate() {
        return true;
    }
}
