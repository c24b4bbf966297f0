/*
 * Extends the swipeable word row with a checkbox bound to the word's checked flag, using its own
 * layout. Created only through the one-argument parent constructor, so it has no ViewBinderHelper
 * or KnowState listener: swiping is locked and the swipe button's click does nothing.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.WordWithTranslate;

public class WordItemViewCheckable extends WordItemView {

    private static final String TAG = WordItemViewCheckable.class.getSimpleName();

    private CheckBox cb;
    private LinearLayout cl;

    public WordItemViewCheckable(@NonNull Context context) {
        super(context);
    }

    /**
     * Runs the parent lookups first; the checkable layout must also carry every id the parent
     * finds, because the parent's setData dereferences each of them.
     */
    @Override
    protected void build(FrameLayout root) {
        super.build(root);
        cb = (CheckBox) root.findViewById(R.id.cb);
        cl = (LinearLayout) root.findViewById(R.id.clRoot);
    }

    @Override
    public void setSecondListener(OnClickListener l) {
        cl.setOnClickListener(l);
    }

    @Override
    public void setData(WordWithTranslate word) {
        // Parent binding runs first, then the checkbox is synced to the model's checked flag.
        super.setData(word);
        cb.setChecked(word.checked);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_word_item_checkable;
    }
}
