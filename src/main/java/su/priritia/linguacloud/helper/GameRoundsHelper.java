/*
 * Makes sure a game has a word for every round by padding a short word list with random repeats.
 */
package su.priritia.linguacloud.helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.model.Container2;

public class GameRoundsHelper {
    private static final String TAG = GameRoundsHelper.class.getSimpleName();

    /**
     * Returns words unchanged when it has at least roundsCount entries; otherwise it returns a new
     * list of exactly roundsCount entries. Example: 3 words and 5 rounds add 2 random picks,
     * repeats allowed. An empty list with roundsCount above zero makes nextInt(0) throw.
     */
    public static List<Word> check(List<Word> words, int roundsCount) {
        Log.i(TAG, "check: " + words.size() + " | " + roundsCount);

        if (words.size() < roundsCount) {
            List<Word> list = new ArrayList<>(roundsCount * 2);
            list.addAll(words);
            // The bound uses words.size(), which does not grow, so exactly roundsCount minus the
            // original size are added.
            for (int i = 0; i < roundsCount - words.size(); i++) {
                list.add(words.get(new Random().nextInt(words.size())));
            }
            return list;
        }

        return words;
    }

    /**
     * Pads the same way as check, and obj2 is true only when words had to be added.
     */
    public static Container2<List<Word>, Boolean> checkWithBool(List<Word> words, int roundsCount) {
        Log.i(TAG, "check: " + words.size() + " | " + roundsCount);

        Container2<List<Word>, Boolean> c = new Container2<>();

        if (words.size() < roundsCount) {
            List<Word> list = new ArrayList<>(roundsCount * 2);
            list.addAll(words);
            for (int i = 0; i < roundsCount - words.size(); i++) {
                list.add(words.get(new Random().nextInt(words.size())));
            }
            c.obj2 = true;
            c.obj1 = list;
        } else {
            c.obj1 = words;
            c.obj2 = false;
        }
        return c;
    }
}
