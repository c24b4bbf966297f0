package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.WordsHeader;
import su.priritia.linguacloud.view.CustomListItemView;

/**
 * Header row for the non-checkable list, giving the number of words in the list.
 */
public class WordsHeaderView extends CustomListItemView<WordsHeader> {

    private TextView tvHeader;

    public WordsHeaderView(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void build(FrameLayout view) {
        tvHeader  = (TextView) view.findViewById(R.id.tvHeader);
    }

    @Override
    public void setData(WordsHeader data) {
        // The count both selects the plural form and is the number filled into it.
        tvHeader.setText(getResources()
                        .getQuantityString(R.plurals.words_in_list_plurals,
                                data.count, data.count));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_words_header;
    }
}
