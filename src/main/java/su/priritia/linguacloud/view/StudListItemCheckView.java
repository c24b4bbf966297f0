/*
 * A student row with a checkbox, bound to a CheckableItem that wraps a UserProfile. setData loads
 * the avatar with avatar_default as the placeholder, shows the name and copies the item's checked
 * flag onto the CheckBox. The checkbox only mirrors the item. No listener here writes a change
 * back into the item, so the owner has to handle any toggling.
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

import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.UserProfile;

public class StudListItemCheckView extends CustomListItemView<CheckableItem<UserProfile>> {
    private static final String TAG = StudListItemCheckView.class.getSimpleName();
    /**
     * A string resource id, not text; it is resolved against the current resources each time a
     * label is built.
     */
    private static final int LEARNED = R.string.total_learned;

    private SelectableRoundedImageView image;
    private TextView name;
    private TextView learned;
    private QuadProgressView progress;
    private CheckBox cb;

    public StudListItemCheckView(@NonNull Context context) {
        this(context, null);
    }

    public StudListItemCheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudListItemCheckView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_student_list_checkable_item;
    }

    @Override
    protected void build(FrameLayout root) {
        image = root.findViewById(R.id.photo);
        progress = root.findViewById(R.id.progress);
        name = root.findViewById(R.id.tvStudentName);
        learned = root.findViewById(R.id.tvWordsLearned);
        cb = root.findViewById(R.id.checkBox);
    }

    @Override
    public void setData(CheckableItem<UserProfile> item) {
        Utils.loadImage(getContext(), item.getItem().userpic, image, R.drawable.avatar_default);
        name.setText(item.getItem().name);
        // Set on every bind, so a recycled row does not show the previous student's checked state.
        cb.setChecked(item.isChecked());
    }

    /**
     * Joins the plain label with a plural form chosen and formatted by total. For total 5 it is
     * the total_learned text, a space, then the words_plurals quantity string for 5 with 5 filled
     * in.
     */
    private void setLearned(int total) {
        String result;

        String string1 = getResources().getString(LEARNED);
        String string2 = getResources().getQuantityString(R.plurals.words_plurals,
                total, total);

        result = string1 + " " + string2;

        learned.setText(result);
    }
}
