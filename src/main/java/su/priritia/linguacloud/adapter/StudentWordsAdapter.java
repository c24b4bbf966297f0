/*
 * Builds the same grouped word list as SwipeWordAdapter, but takes the description row from the
 * caller instead of creating a new WordsDesc. It shows type 3 rows with SimpleWordsDescView rather
 * than WordsDescView.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.model.WordsDesc;
import su.priritia.linguacloud.model.WordsHeader;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.PortionDescView;
import su.priritia.linguacloud.view.words.SimpleWordsDescView;
import su.priritia.linguacloud.view.words.WordItemView;
import su.priritia.linguacloud.view.words.WordsCategoryView;
import su.priritia.linguacloud.view.words.WordsHeaderView;

public class StudentWordsAdapter extends SwipeWordAdapter {

    public void setWordsWithTranslates(List<WordWithTranslate> data, WordsDesc desc) {
        // The list is replaced rather than cleared in place, then fully refreshed at the end.
        items = new ArrayList<>();

        // With a null description, the header becomes the first row.
        if (desc != null) {
            items.add(desc);
        }

        items.add(new WordsHeader(withTranslatesCount(data)));

        // words grouped by state code
        addCategory(3014, data);
        addCategory(3012, data);
        addCategory(3010, data);

        // States 3013 and 3011 go last, under one category.
        addLearned(data);

        // Indices must be reassigned after building, because each item stores its own position.
        initPos();
        notifyDataSetChanged();
    }

    @Override
    protected CustomListItemView getCustomView(Context ctx, int type) {
        // This matches the parent mapping except for type 3; unknown types fall back to a word
        // row.
        switch (type) {
            case 0:
                return new WordsHeaderView(ctx);
            case 1:
                return new WordsCategoryView(ctx);
            case 2:
                return new WordItemView(ctx, binderHelper, listener);
            case 3:
                return new SimpleWordsDescView(ctx);
            case 4:
                return new PortionDescView(ctx);
            default:
                return new WordItemView(ctx, binderHelper, listener);
        }
    }
}
