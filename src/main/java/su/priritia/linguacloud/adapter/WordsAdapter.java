/*
 * Builds a grouped word list: a header with the total word count, then one category row per word
 * state, each followed by its words. setWordsWithTranslates rebuilds items in a fixed state order,
 * and addCategory appends each group. getCustomView maps type codes 0, 1 and 2 to header, category
 * and word views, and any other code to a word view.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.model.WordItem;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.WordsCategory;
import su.priritia.linguacloud.model.WordsHeader;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.words.WordItemView;
import su.priritia.linguacloud.view.words.WordsCategoryView;
import su.priritia.linguacloud.view.words.WordsHeaderView;

public class WordsAdapter extends ItemsAdapter<WordItem, CustomListItemView> {


    @Override
    protected CustomListItemView getCustomView(final Context context, final int type) {
        switch (type) {
            case 0:
                return new WordsHeaderView(context);
            case 1:
                return new WordsCategoryView(context);
            case 2:
                return new WordItemView(context);
            default:
                return new WordItemView(context);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        return items.get(position).getType();
    }

    /**
     * For example, five words with two in state 3014 and three in 3011 give header(5),
     * category(3014, 2), two words, category(3011, 3) and three words, nine rows in all. Words in
     * any other state still count in the header but are not listed.
     */
    public void setWordsWithTranslates(final List<WordWithTranslate> words) {
        items = new ArrayList<>();

        items.add(new WordsHeader(words.size()));

        // categories by word state, in display order
        addCategory(3014, words);

        addCategory(3012, words);

        addCategory(3010, words);

        addCategory(3011, words);

        // Called once, after the whole list is rebuilt.
        notifyDataSetChanged();
    }

    /**
     * Keeps the words in their input order. A state with no words adds no category row. The local
     * list shadows the field, so the field must be reached through this.items.
     */
    protected void addCategory(final int state, final List<WordWithTranslate> words) {
        final List<WordWithTranslate> items = new ArrayList<>();

        for (final WordWithTranslate word : words) {
            if (word.state == state) {
                items.add(word);
            }
        }

        if (items.size() > 0) {
            this.items.add(new WordsCategory(state, items.size()));
            this.items.addAll(items);
        }
    }
}
