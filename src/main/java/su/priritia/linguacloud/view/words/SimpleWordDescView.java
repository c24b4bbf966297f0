/*
 * Shows one SimpleWordsDesc as a single text line in a list row. build keeps the tvDesc TextView
 * from the root it is given, and setData writes the model's text into it, so build must run before
 * setData or tv is still null.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.SimpleWordsDesc;
import su.priritia.linguacloud.view.CustomListItemView;

public class SimpleWordDescView extends CustomListItemView<SimpleWordsDesc>{
    private static final String TAG = WordsDescView.class.getSimpleName();

    private TextView tv;

    public SimpleWordDescView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleWordDescView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so setMatchWrap runs whichever constructor the
     * caller or inflater uses.
     */
    public SimpleWordDescView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    public void setData(SimpleWordsDesc wordsDesc) {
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
