/*
 * A student row bound to a UserProfile. It always sets the avatar and the name. When the profile
 * has a result, it also fills the learned-words line and the progress bar. The child views are
 * bound once in build and rewritten on each bind.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.UserProfile;

public class StudentListItemView extends CustomListItemView<UserProfile> {
    private static final String TAG = StudentListItemView.class.getSimpleName();
    private static final int LEARNED = R.string.total_learned;

    private SelectableRoundedImageView image;
    private TextView name;
    private TextView learned;
    private QuadProgressView progress;

    public StudentListItemView(@NonNull Context context) {
        this(context, null);
    }

    public StudentListItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentListItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_student_list_item;
    }

    @Override
    protected void build(FrameLayout root) {
        image = root.findViewById(R.id.photo);
        progress = root.findViewById(R.id.progress);
        name = root.findViewById(R.id.tvStudentName);
        learned = root.findViewById(R.id.tvWordsLearned);
    }

    @Override
    public void setData(UserProfile item) {
        Utils.loadImage(getContext(), item.userpic, image, R.drawable.avatar_default);
        name.setText(item.name);
        // When result is null, the learned label and the progress bar are left as they were.
        if (item.result != null) {
            setLearned(item.result.studiedWords);
            setProgress(item);
        }
    }

    private void setProgress(UserProfile item) {
        Utils.printItem(item);
        // The profile's max goes first and the studied-word count second; the last two values are
        // passed as 0.
        progress.setData(item.max, item.result.studiedWords, 0, 0);
    }

    /**
     * Joins the total_learned label and a words_plurals form with one space. For total 5, the
     * quantity string is chosen for 5 and 5 is formatted into it.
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
