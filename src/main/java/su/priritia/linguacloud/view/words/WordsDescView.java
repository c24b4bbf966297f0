package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.WordsDesc;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.CustomListItemView;

/**
 * Row holding an info button. The item's data is not displayed.
 */
public class WordsDescView extends CustomListItemView<WordsDesc> {

    private static final String TAG = "WordsDescView";

    private Button info;

    public WordsDescView(@NonNull Context context) {
        this(context, null);
    }

    public WordsDescView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordsDescView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected void build(FrameLayout view) {
        info = (Button) view.findViewById(R.id.btInfo34);
    }

    /**
     * The data is ignored, so the row looks the same for every item.
     */
    @Override
    public void setData(WordsDesc data) {

    }

    /**
     * The listener goes only to the info button, and the view's own click handling is not set, so
     * taps outside the button are not passed to it.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        info.setOnClickListener(l);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_words_desc;
    }

}
