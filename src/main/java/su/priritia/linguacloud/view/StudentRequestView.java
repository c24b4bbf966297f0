/*
 * Displays a student as a row with a photo and a name, plus an optional checkbox for selection.
 * The checkbox is hidden in build and stays hidden until setState switches to CHECKABLE. setData
 * reads curState to decide whether to copy the item's checked flag, so callers must set the state
 * before binding data.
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

public class StudentRequestView extends CustomListItemView<CheckableItem<UserProfile>> {

    private static final String TAG = StudentRequestView.class.getSimpleName();

    private SelectableRoundedImageView photo;
    private TextView name;
    private CheckBox cb;
    /**
     * Starts as DEFAULT, which matches the checkbox being hidden in build.
     */
    private CheckState curState = CheckState.DEFAULT;

    public StudentRequestView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentRequestView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public StudentRequestView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_student_request;
    }

    @Override
    public void setData(CheckableItem<UserProfile> item) {
        // In DEFAULT mode the checkbox is left untouched, so a value set during an earlier
        // CHECKABLE bind stays on the hidden box.
        switch (curState) {
            case CHECKABLE:
                cb.setChecked(item.isChecked());
                // falls through: checkable items also show name and photo
            case DEFAULT:
                name.setText(item.getItem().name);
                Utils.loadImage(getContext(), item.getItem().userpic, photo, R.drawable.avatar_default);
                break;
        }
    }

    @Override
    protected void build(FrameLayout layout) {
        photo = (SelectableRoundedImageView) layout.findViewById(R.id.photo);
        name = (TextView) layout.findViewById(R.id.tvStudentName);
        cb = (CheckBox) layout.findViewById(R.id.checkBox);
        // Hidden here because curState starts as DEFAULT; setState is the only other place that
        // changes this visibility.
        cb.setVisibility(GONE);
    }

    /**
     * Only toggles the checkbox visibility; the checked value is not refreshed until the next
     * setData.
     */
    public void setState(CheckState state) {
        curState = state;
        switch (state) {
            case DEFAULT:
                cb.setVisibility(GONE);
                break;
            case CHECKABLE:
                cb.setVisibility(VISIBLE);
                break;
        }
    }

    public enum CheckState {
        DEFAULT,
        CHECKABLE
    }
}
