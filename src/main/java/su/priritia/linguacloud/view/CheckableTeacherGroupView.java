/*
 * Renders a selectable Group row with its name, a pluralised student count, a checkbox mirroring
 * the item's checked flag and a picture loaded through Utils. The frame holding the checkbox is
 * hidden when the row is built and shown only after setEditMode is called.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.CheckableItem;

public class CheckableTeacherGroupView extends CustomListItemView<CheckableItem<Group>> {

    private static final String TAG = "CheckableTeacherGroupView";
    private TextView title;
    private TextView target;
    private TextView students;
    private SelectableRoundedImageView image;
    private ProgressLinearView progress;
    private FrameLayout checked;
    private CheckBox checkBox;
    private ConstraintLayout root;

    public CheckableTeacherGroupView(@NonNull Context context) {
        this(context, null);
    }

    public CheckableTeacherGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableTeacherGroupView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(CheckableItem<Group> item) {
        // Fills the title, student count, checkbox state and picture; nothing here writes the
        // checkbox back to the item.
        title.setText(item.getItem().getName());
        setStudentsCount(item.getItem().getStudents());
        checkBox.setChecked(item.isChecked());
        // Loads the group picture into the rounded image view, with cover_default passed as the
        // drawable resource for the load.
        Utils.loadImageWithNoCache(getContext(), item.getItem().getPicture(), image, R.drawable.cover_default);
    }

    /**
     * For example, finished 2 and total 5 shows the target text followed by " 2/5".
     */
    private void setTarget(int finished, int total) {
        String t = getResources().getString(R.string.target);
        target.setText(t + " " + finished + "/" + total);
    }


    /**
     * x picks the plural form and is also formatted into the text, so 1 and 5 can yield different
     * wordings.
     */
    private void setStudentsCount(int x) {

        students.setText(getResources().getQuantityString(R.plurals.students_plurals, x,x));
    }

    @Override
    protected void build(FrameLayout view) {
        title = view.findViewById(R.id.tvTitle);
        students = view.findViewById(R.id.tvStudents);
        target = view.findViewById(R.id.tvTarget);
        image = view.findViewById(R.id.image);
        progress = view.findViewById(R.id.progress);
        checked = view.findViewById(R.id.frameChecked);
        checkBox = view.findViewById(R.id.checkBox);
        root = view.findViewById(R.id.clRoot);
        // Hidden on every new row; setEditMode is the only method here that changes this
        // visibility, and it only shows the frame.
        checked.setVisibility(GONE);
    }

    public void setEditMode() {
        checked.setVisibility(VISIBLE);
    }



    @Override
    protected int getLayoutRes() {
        return R.layout.view_teacher_group;
    }
}
