/*
 * Comparators that order words by text, known_date or known, all ascending. ABC, Date and Known
 * compare WordWithTranslate objects directly. The WI variants compare mixed WordItem rows, and the
 * WICheckable variants unwrap CheckableItem first and then apply the same rules.
 */
package su.priritia.linguacloud.helper;

import java.util.Comparator;

import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.WordItem;
import su.priritia.linguacloud.model.WordWithTranslate;

public class TranslateWordComparator {

    /**
     * The category a word is shown under: states 3013 and 3011 share one (MyDictionaryAdapter,
     * SwipeWordAdapter.addLearned), so their words sort together.
     */
    private static int category(WordItem item) {
        // The cast assumes a type 2 item, and each caller checks getType() == 2 before calling;
        // 3011 maps to 3013, and any other state is returned unchanged.
        int state = ((WordWithTranslate) item).state;
        return state == 3011 ? 3013 : state;
    }

    /**
     * Orders by the compareTo of the word field.
     */
    public static class ABC implements Comparator<WordWithTranslate> {
        @Override
        public int compare(WordWithTranslate o1, WordWithTranslate o2) {
            return o1.word.compareTo(o2.word);
        }
    }

    public static class Date implements Comparator<WordWithTranslate> {
        @Override
        public int compare(WordWithTranslate o1, WordWithTranslate o2) {
            // Uses explicit comparisons instead of subtraction, so the result cannot overflow;
            // known_date 5 against 9 gives -1, so earlier dates come first.
            if (o1.known_date > o2.known_date)
                return 1;
            else if (o1.known_date < o2.known_date)
                return -1;
            else
                return 0;
        }
    }

    public static class Known implements Comparator<WordWithTranslate> {
        @Override
        public int compare(WordWithTranslate o1, WordWithTranslate o2) {
            // Same pattern on known: lower values come first.
            if (o1.known > o2.known)
                return 1;
            else if (o1.known < o2.known)
                return -1;
            else
                return 0;
        }
    }

    public static class AbcWI implements Comparator<WordItem> {
        @Override
        public int compare(WordItem o1, WordItem o2) {
            // Only type 2 items are cast to WordWithTranslate and compared. A pair where either
            // item is another type, or where the categories differ, compares as equal.
            if (o1.getType() == 2 && o2.getType() == 2){
                // States 3011 and 3013 fall in one category, so their words are compared; 3013
                // against any other state returns 0.
                if (category(o1) == category(o2)){
                    return ((WordWithTranslate) o1).word.compareTo(((WordWithTranslate) o2).word);
                }else
                    return 0;
            }else
                return 0;
        }
    }
    public static class DateWI implements Comparator<WordItem> {
        @Override
        public int compare(WordItem o1, WordItem o2) {
            if (o1.getType() == 2 && o2.getType() == 2){
                if (category(o1) == category(o2)){
                    // Ascending known_date within one category, so 10 sorts before 20.
                    if (((WordWithTranslate) o1).known_date > ((WordWithTranslate) o2).known_date)
                        return 1;
                    else if (((WordWithTranslate) o1).known_date < ((WordWithTranslate) o2).known_date)
                        return -1;
                    else
                        return 0;
                }else
                    return 0;
            }else
                return 0;
        }
    }
    public static class KnownWI implements Comparator<WordItem> {
        @Override
        public int compare(WordItem o1, WordItem o2) {
            if (o1.getType() == 2 && o2.getType() == 2){
                if (category(o1) == category(o2)){
                    // Ascending known within one category.
                    if (((WordWithTranslate) o1).known > ((WordWithTranslate) o2).known)
                        return 1;
                    else if (((WordWithTranslate) o1).known < ((WordWithTranslate) o2).known)
                        return -1;
                    else
                        return 0;
                }else
                    return 0;
            }else
                return 0;
        }
    }
    /**
     * Same rules as AbcWI, applied to the wrapped item; the wrapper itself plays no part in the
     * order.
     */
    public static class AbcWICheckable implements Comparator<CheckableItem<WordItem>> {
        @Override
        public int compare(CheckableItem<WordItem> o1, CheckableItem<WordItem> o2) {
            if (o1.getItem().getType() == 2 && o2.getItem().getType() == 2){
                if (category(o1.getItem()) == category(o2.getItem())){
                    return ((WordWithTranslate) o1.getItem()).word.compareTo(((WordWithTranslate) o2.getItem()).word);
                }else
                    return 0;
            }else
                return 0;
        }
    }
    /**
     * DateWI's rules, applied to the wrapped item.
     */
    public static class DateWICheckable implements Comparator<CheckableItem<WordItem>> {
        @Override
        public int compare(CheckableItem<WordItem> o1, CheckableItem<WordItem> o2) {
            if (o1.getItem().getType() == 2 && o2.getItem().getType() == 2){
                if (category(o1.getItem()) == category(o2.getItem())){
                    if (((WordWithTranslate) o1.getItem()).known_date > ((WordWithTranslate) o2.getItem()).known_date)
                        return 1;
                    else if (((WordWithTranslate) o1.getItem()).known_date < ((WordWithTranslate) o2.getItem()).known_date)
                        return -1;
                    else
                        return 0;
                }else
                    return 0;
            }else
                return 0;
        }
    }
    /**
     * KnownWI's rules, applied to the wrapped item.
     */
    public static class KnownWICheckable implements Comparator<CheckableItem<WordItem>> {
        @Override
        public int compare(CheckableItem<WordItem> o1, CheckableItem<WordItem> o2) {
            if (o1.getItem().getType() == 2 && o2.getItem().getType() == 2){
                if (category(o1.getItem()) == category(o2.getItem())){
                    if (((WordWithTranslate) o1.getItem()).known > ((WordWithTranslate) o2.getItem()).known)
                        return 1;
                    else if (((WordWithTranslate) o1.getItem()).known < ((WordWithTranslate) o2.getItem()).known)
                        return -1;
                    else
                        return 0;
                }else
                    return 0;
            }else
                return 0;
        }
    }
}
