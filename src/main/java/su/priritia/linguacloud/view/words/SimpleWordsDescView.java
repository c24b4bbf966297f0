/*
 * Shows one WordsDesc as a single text line in a list row, with the same layout and tvDesc lookup
 * as the other simple description views. build stores the TextView, and setData writes the
 * description text into it, so build must run first.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.WordsDesc;
import su.priritia.linguacloud.view.CustomListItemView;

public class SimpleWordsDescView extends CustomListItemView<WordsDesc>{
    private static final String TAG = WordsDescView.class.getSimpleName();

    private TextView tv;

    public SimpleWordsDescView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleWordsDescView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors chain here, so setMatchWrap is applied however the view is created.
     */
    public SimpleWordsDescView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    public void setData(WordsDesc wordsDesc) {
        tv.setText(wordsDesc.text);
    }

    @Override
    protected void build(FrameLayout view) {
        tv = (TextView) view.findViewById(R.id.tvDesc);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_simple_words_desc;
    }
}
