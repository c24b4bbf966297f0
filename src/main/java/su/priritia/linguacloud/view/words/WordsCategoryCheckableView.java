package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.WordsCategory;
import su.priritia.linguacloud.view.CustomListItemView;

/**
 * Row for a checkable item, showing a word category's title and its word count.
 */
public class WordsCategoryCheckableView extends CustomListItemView<CheckableItem<WordsCategory>> {

    private TextView tvType;
    private TextView tvCount;

    public WordsCategoryCheckableView(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void build(FrameLayout view) {
        tvType = (TextView) view.findViewById(R.id.tvType);
        tvCount = (TextView) view.findViewById(R.id.tvCount);
    }

    @Override
    public void setData(CheckableItem<WordsCategory> data) {
        tvType.setText(getResources().getString(getCategoryName(data.getItem().state)));
        tvCount.setText(Integer.toString(data.getItem().count));
    }

    // Maps a word state code to its category title
    private @StringRes int getCategoryName(int state) {
        // Every code not checked below maps to unknown_words. 3013 and 3011 share one title.
        if (state == 3010) {
            return R.string.known_in_this_list;
        }

        if (state == 3014) {
            return R.string.without_translate;
        }

        if (state == 3013 || state == 3011) {
            return R.string.already_known_words;
        }

        return R.string.unknown_words;
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.view_words_category;
    }
}
