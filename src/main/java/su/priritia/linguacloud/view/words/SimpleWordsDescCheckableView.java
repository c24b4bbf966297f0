/*
 * Shows the text of a WordsDesc that is wrapped in a CheckableItem, using the same
 * view_simple_words_desc layout and tvDesc TextView as the plain description rows. Only the
 * wrapped item's text is read, so the item's checked state is not shown by this view.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.WordsDesc;
import su.priritia.linguacloud.view.CustomListItemView;

public class SimpleWordsDescCheckableView extends CustomListItemView<CheckableItem<WordsDesc>> {

    private TextView tv;

    public SimpleWordsDescCheckableView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleWordsDescCheckableView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so setMatchWrap is applied on every construction path.
     */
    public SimpleWordsDescCheckableView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setMatchWrap();
    }

    @Override
    public void setData(CheckableItem<WordsDesc> model) {
        // Unwraps the model through getItem, so both the CheckableItem and its wrapped WordsDesc
        // must be non-null, and build must already have set tv.
        tv.setText(model.getItem().text);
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
