/*
 * Renders a selectable WordList row with a checkbox set from the item's checked flag, a cover
 * image loaded from the list's URL and the list name. Clicks set on the row are sent to its root
 * layout.
 */
package su.priritia.linguacloud.view;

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
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.CheckableItem;

/**
 * target and progress are bound in build, but setData leaves them as the layout sets them.
 */
public class CheckableTeacherList extends CustomListItemView<CheckableItem<WordList>> {

    private static final String TAG = "CheckableTeacherList";
    private ConstraintLayout clRoot;
    private SelectableRoundedImageView image;
    private TextView title;
    private TextView target;
    private ProgressLinearView progress;

    private CheckBox cb;

    public CheckableTeacherList(@NonNull Context context) {
        this(context, null);

    }

    public CheckableTeacherList(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableTeacherList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }

    /**
     * The checkbox only shows item.isChecked(); toggling it here does not update the
     * CheckableItem.
     */
    @Override
    public void setData(CheckableItem<WordList> item) {
        cb.setChecked(item.isChecked());
        // Loads the cover URL into the rounded image view, with cover_default passed as the
        // drawable resource.
        Utils.loadImage(getContext(), item.getItem().getCover_image_url(), image, R.drawable.cover_default);
        title.setText(item.getItem().getName());

    }

    @Override
    protected void build(FrameLayout view) {
        clRoot = view.findViewById(R.id.clRoot);
        image = view.findViewById(R.id.image);
        title = view.findViewById(R.id.tvTitle);
        target = view.findViewById(R.id.tvTarget);
        progress = view.findViewById(R.id.progress);
        cb = view.findViewById(R.id.checkBox);
    }

    /**
     * Attaches the listener to clRoot instead of this view, so taps on the row content fire it. It
     * must run after build has bound clRoot.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clRoot.setOnClickListener(l);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_checkable_list_in_group;
    }
}
