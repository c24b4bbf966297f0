/*
 * A list row for a Group that shows the title, a teacher line built from the owner's name, and a
 * cover image. setData rewrites all three on every bind, so a recycled row shows none of its old
 * content. Unlike StudentGroupView, it does no database or network work.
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
import su.priritia.linguacloud.database.model.Group;
import su.priritia.linguacloud.helper.Utils;

public class StudentGroupCloudView extends CustomListItemView<Group> {
    private static final String TAG = StudentGroupCloudView.class.getSimpleName();
    private SelectableRoundedImageView image;
    private TextView teacher;
    private TextView title;

    public StudentGroupCloudView(@NonNull Context context) {
        this(context, null);
    }

    public StudentGroupCloudView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentGroupCloudView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_group_cloud;
    }

    @Override
    protected void build(FrameLayout root) {
        title = (TextView) root.findViewById(R.id.tvTitle);
        teacher = (TextView) root.findViewById(R.id.tvTeacher);
        image = (SelectableRoundedImageView) root.findViewById(R.id.image);
    }

    @Override
    public void setData(Group data) {
        title.setText(data.getName());
        setTeacherName(data.getOwnerName());
        // cover_default is passed to Utils.loadImage along with the group's picture, as the
        // placeholder drawable.
        Utils.loadImage(getContext(), data.getPicture(),
                image, R.drawable.cover_default);
    }

    /**
     * The localized teacher label and the name are joined with one space; the name itself is used
     * as given.
     */
    private void setTeacherName(String name) {
        String result;

        String string1 = getResources().getString(R.string.teacher);
        String string2 = name;

        result = string1 + " " + string2;

        teacher.setText(result);
    }
}
