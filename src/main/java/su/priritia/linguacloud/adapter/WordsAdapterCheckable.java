/*
 * Builds a checkable word list with a description row, a count header and state groups. Each
 * builder first fills the staging list res through addCategory and then copies it into items. The
 * editor variant shows a text from a string resource and four states. The student variant shows an
 * optional given description and three states, leaving out 3014. Neither builder calls
 * notifyDataSetChanged itself.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.WordItem;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.WordsCategory;
import su.priritia.linguacloud.model.WordsDesc;
import su.priritia.linguacloud.model.WordsHeader;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.words.SimpleWordsDescView;
import su.priritia.linguacloud.view.words.WordViewCheckableView;
import su.priritia.linguacloud.view.words.WordsCategoryView;
import su.priritia.linguacloud.view.words.WordsHeaderView;

public class WordsAdapterCheckable extends ItemsAdapter<WordItem, CustomListItemView> implements StickyHeaderHandler {
    /**
     * Staging list that addCategory appends to; each builder replaces it before adding rows.
     */
    private List<WordItem> res;

    @Override
    protected CustomListItemView getCustomView(final Context context, final int type) {
        switch (type) {
            case 0:
                return new WordsHeaderView(context);
            case 1:
                return new WordsCategoryView(context);
            case 2:
                return new WordViewCheckableView(context);
            case 3:
                return new SimpleWordsDescView(context);
            default:
                return new WordViewCheckableView(context);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        return items.get(position).getType();
    }

    public void setDataEditor(final List<WordWithTranslate> words, final Context context) {
        // The capacity is a sizing hint only; the list grows as needed.
        res = new ArrayList<>(words.size() * 2);

        res.add(new WordsDesc(context.getString(R.string.fragment_wordlist_le_desc)));

        // The header counts only words not in state 3014. For example, six words with two in 3014
        // give a header of four, while the 3014 category below still lists two words.
        res.add(new WordsHeader(withTranslatesCount(words)));

        // categories by word state, in display order
        addCategory(3014, words);

        addCategory(3012, words);

        addCategory(3010, words);

        addCategory(3011, words);

        // items gets its own list, so the shown rows stay unchanged until a later builder reaches
        // this line.
        items = new ArrayList<>();
        items.addAll(res);
    }

    public void setStudentDataEditor(final List<WordWithTranslate> words, final WordsDesc wDesc) {
        res = new ArrayList<>(words.size() * 2);

        // With a null description, the list starts at the header.
        if (wDesc != null) {
            res.add(wDesc);
        }

        res.add(new WordsHeader(withTranslatesCount(words)));

        // State 3014 is not grouped here, so those words appear nowhere in the student list.
        addCategory(3012, words);

        addCategory(3010, words);

        addCategory(3011, words);

        items = new ArrayList<>();
        items.addAll(res);
    }

    private int withTranslatesCount(final List<WordWithTranslate> words) {
        int withTranslatesCount = 0;
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).state != 3014) {
                withTranslatesCount++;
            }
        }
        return withTranslatesCount;
    }

    /**
     * Writes to res, not items. If it finds matches before any builder has set res, it throws
     * NullPointerException.
     */
    protected void addCategory(final int state, final List<WordWithTranslate> words) {
        final List<WordWithTranslate> items = new ArrayList<>();

        for (final WordWithTranslate word : words) {
            if (word.state == state) {
                items.add(word);
            }
        }

        if (items.size() > 0) {
            this.res.add(new WordsCategory(state, items.size()));
            this.res.addAll(items);
        }
    }

    @Override
    public List<?> getAdapterData() {
        return items;
    }
}
