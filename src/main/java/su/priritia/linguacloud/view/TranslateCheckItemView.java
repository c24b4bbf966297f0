/*
 * Binds one CheckableItem of TranslationByWord into the view_check_translate_item layout as a row
 * with a title, a checkbox and a prefix line built from the word's cnt and pos fields. build looks
 * up the three views, and setData fills them from the item. setChecked changes only the checkbox
 * and leaves the texts as they are.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.TranslationByWord;

public class TranslateCheckItemView extends CustomListItemView<CheckableItem<TranslationByWord>> {
    private static final String TAG = TranslateCheckItemView.class.getSimpleName();
    private TextView title;
    private CheckBox cb;
    private TextView pref;

    public TranslateCheckItemView(@NonNull Context context) {
        this(context, null);
    }

    public TranslateCheckItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateCheckItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The row fills the width of its parent and wraps the height of its content.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_check_translate_item;
    }

    @Override
    public void setData(CheckableItem<TranslationByWord> data) {
        title.setText(data.getItem().title);
        cb.setChecked(data.isChecked());
        setPref(data.getItem());
    }

    /**
     * Joins cnt and pos with a space, skipping a part that is empty. For example, cnt "3" and pos
     * "noun" give "3 noun", an empty cnt with pos "noun" gives " noun" with a leading space, and
     * two empty parts give an empty line. A null cnt or pos throws on length().
     */
    private void setPref(TranslationByWord word) {
        StringBuilder sb = new StringBuilder();
        if (word.cnt.length() > 0)
            sb.append(word.cnt);
        if (word.pos.length() > 0) {
            sb.append(" ");
            sb.append(word.pos);
        }
        pref.setText(sb.toString());
    }

    @Override
    protected void build(FrameLayout root) {
        title = root.findViewById(R.id.tvTitle);
        cb = root.findViewById(R.id.cbTranslate);
        pref = root.findViewById(R.id.tvWordPref);
    }

    public void setChecked(boolean b) {
        cb.setChecked(b);
    }
}
