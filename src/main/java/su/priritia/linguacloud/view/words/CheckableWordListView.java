/*
 * Renders a WordList wrapped in a CheckableItem as a list row with four parts: cover, name, a
 * pluralised word count and a checkbox. The checkbox mirrors the wrapper's checked flag. All
 * constructors funnel into the three-argument one, which sets full-width, content-height layout
 * params. Row clicks are routed to the inner ConstraintLayout.
 */
package su.priritia.linguacloud.view.words;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.view.CustomListItemView;

public class CheckableWordListView extends CustomListItemView<CheckableItem<WordList>> {

    private static final String TAG = "CheckableWordListView";

    private SelectableRoundedImageView cover;
    private TextView wordsCount;
    private TextView name;
    private CheckBox cb;
    private ConstraintLayout clRoot;

    public CheckableWordListView(@NonNull Context context) {
        this(context, null);
    }

    public CheckableWordListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableWordListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(CheckableItem<WordList> model) {
        // Falls back to the cover_default drawable when the list has no loadable cover.
        Utils.loadImage(getContext(), model.getItem().getCover_image_url(), cover, R.drawable.cover_default);
        name.setText(model.getItem().getName());
        // The word count is queried from the database on every bind, not cached. It is passed
        // twice: once to choose the plural form and once as the format argument, so a count of 5
        // fills the number 5 into the form chosen for 5.
        int wCount = DBController.getInstance().getAllWordsCountFromWordList(model.getItem().getId());
        wordsCount.setText(getResources().getQuantityString(R.plurals.words_plurals, wCount, wCount));
        // Only reads the model into the checkbox; nothing here writes checkbox changes back to the
        // CheckableItem.
        cb.setChecked(model.isChecked());
    }

    @Override
    protected void build(FrameLayout root) {
        cover = root.findViewById(R.id.iv_cover);
        clRoot = root.findViewById(R.id.clRoot);
        cb = root.findViewById(R.id.checkBox);
        name = root.findViewById(R.id.tvName);
        wordsCount = root.findViewById(R.id.tv_words_count);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_checkable_wordlist;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // Attaches the listener to the inner root layout, so taps on that area reach it while the
        // outer view keeps no listener.
        clRoot.setOnClickListener(l);
    }
}
