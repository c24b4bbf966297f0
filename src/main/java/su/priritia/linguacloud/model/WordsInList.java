/*
 * Entry holding a fixed word count and turning it into a localized plural phrase.
 */
package su.priritia.linguacloud.model;

import android.content.Context;
import android.content.res.Resources;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;

public class WordsInList implements ItemsAndHeaders {
    private int wordsCount;

    public WordsInList(int wordsCount) {
        this.wordsCount = wordsCount;
    }

    public String getCount(Context context) {
        Resources res = context.getResources();
        // The count picks the plural form and is also passed as the format argument, so 3 selects
        // the form for 3 and fills 3 into it.
        return res.getQuantityString(R.plurals.words_in_list_plurals, wordsCount, wordsCount);
    }

    @Override
    public Consts.ItemType getItemType() {
        return Consts.ItemType.WORDS_IN_LIST;
    }
}
