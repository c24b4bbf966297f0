/*
 * Shows a NewWordsData count with two labels, one for old words and one for new words. setState
 * hides the label that does not apply. The state defaults to NEW, but no label is hidden until
 * setState is called.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.test.NewWordsData;
import su.priritia.linguacloud.view.CustomListItemView;

public class NewOldWordsView extends CustomListItemView<NewWordsData> {

    private static final String TAG = "NewOldWordsView";

    private TextView oldWords;
    private TextView newWords;
    private TextView count;

    public enum OldNewState {OLD, NEW}

    private OldNewState curState = OldNewState.NEW;

    public NewOldWordsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public NewOldWordsView(@NonNull Context context) {
        this(context, null);
    }

    public NewOldWordsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setData(NewWordsData model) {
        // Only the count is bound; the old and new labels are left as the layout defines them.
        count.setText(String.valueOf(model.count));
    }

    @Override
    protected void build(FrameLayout root) {
        oldWords = root.findViewById(R.id.tvOldWords);
        newWords = root.findViewById(R.id.tvNewWords);
        count = root.findViewById(R.id.tvOldNewWordsCount);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_new_old_words;
    }

    /**
     * OLD hides the new-words label; NEW and the default branch hide the old-words label.
     * Visibility is only ever set to GONE here and never back to VISIBLE, so each call hides one
     * label for the rest of the view's life.
     */
    public void setState(OldNewState state) {
        curState = state;

        switch (state) {
            case OLD: newWords.setVisibility(GONE); break;
            case NEW:
            default: oldWords.setVisibility(GONE);
        }
    }
}
