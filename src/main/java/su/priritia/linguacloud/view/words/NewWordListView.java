/*
 * Shows the title of a Vocabulary as one full-width list row. Every constructor chains to the
 * three-argument one, so layout params are always set.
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
import su.priritia.linguacloud.model.Vocabulary;
import su.priritia.linguacloud.view.CustomListItemView;

public class NewWordListView extends CustomListItemView<Vocabulary> {

    private TextView title;

    public NewWordListView(@NonNull Context context) {
        this(context, null);
    }

    public NewWordListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets match-parent width and wrap-content height, so the row stretches across the list and
     * grows with the title's text.
     */
    public NewWordListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(Vocabulary model) {
        // Reads the public title field directly and writes it into the single text view stored by
        // build.
        title.setText(model.title);
    }

    @Override
    protected void build(FrameLayout root) {
        title = root.findViewById(R.id.tvNewWordName);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_item_new_word;
    }
}
