package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.WordsInList;
import su.priritia.linguacloud.view.CustomListItemView;

/**
 * Row showing a word count whose text the model builds.
 */
public class WordsInListView extends CustomListItemView<WordsInList> {

    private static final String TAG = "WordsInListView";

    private TextView count;

    public WordsInListView(@NonNull Context context) {
        this(context, null);
    }

    public WordsInListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordsInListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setMatchWrap();
    }


    @Override
    public void setData(WordsInList data) {
        // getCount takes the view's context, so the wording comes from the model rather than from
        // this view.
        count.setText(data.getCount(getContext()));
    }

    @Override
    protected void build(FrameLayout view) {
        count = (TextView) view.findViewById(R.id.count);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_words_in_list;
    }
}
