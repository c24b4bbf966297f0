/*
 * Renders one incoming student request as a swipeable row with the student's photo and name, whose
 * accept and decline frames report the decision back through a two-argument callback. Only the
 * constructor that takes a ViewBinderHelper and a callback supplies them; the others leave both
 * null, which locks swiping and makes taps do nothing. setData keeps the current profile in a
 * field, and the click handlers are attached again on every bind, so a tap reports the user shown
 * at that moment.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.UserProfile;

public class StudentRequestSwipeView extends CustomListItemView<CheckableItem<UserProfile>> {

    private static final String TAG = StudentRequestView.class.getSimpleName();

    private SelectableRoundedImageView photo;
    private TextView name;
    private FixedSwipeLayout2 swipeLayout;
    private LinearLayout llFG;
    private FrameLayout frameAccept;
    private FrameLayout frameDecline;
    /**
     * Remembers the open or closed swipe state for each row key across view recycling; null means
     * swiping is locked.
     */
    private ViewBinderHelper vbh;
    private UserProfile user;
    private ICommand2<UserProfile, Boolean> invlistener;

    public StudentRequestSwipeView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Assigns the helper and the callback only after the chained constructors return, so any work
     * those constructors do sees both still null.
     */
    public StudentRequestSwipeView(@NonNull Context context, ViewBinderHelper vbh, ICommand2<UserProfile, Boolean> invlistener) {
        this(context, null);
        this.vbh = vbh;
        this.invlistener = invlistener;
    }

    public StudentRequestSwipeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentRequestSwipeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_student_request_swipe;
    }

    @Override
    public void setData(CheckableItem<UserProfile> item) {
        user = item.getItem();
        name.setText(item.getItem().name);
        Utils.loadImage(getContext(), item.getItem().userpic, photo, R.drawable.avatar_default);
        // Rows are keyed by the profile email, so two requests with the same email would share one
        // swipe state.
        if (vbh != null)
            vbh.bind(swipeLayout, item.getItem().email);
        else
            swipeLayout.setLockDrag(true);

        // The accept frame passes true and the decline frame passes false as the second argument,
        // together with the stored profile.
        frameAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invlistener != null) invlistener.exec(user, true);
            }
        });
        frameDecline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invlistener != null) invlistener.exec(user, false);
            }
        });
    }

    @Override
    protected void build(FrameLayout layout) {
        photo = (SelectableRoundedImageView) layout.findViewById(R.id.photo);
        name = (TextView) layout.findViewById(R.id.tvStudentName);
        swipeLayout = (FixedSwipeLayout2) layout.findViewById(R.id.swipeLayout);
        llFG = (LinearLayout) layout.findViewById(R.id.llFG);
        frameAccept = (FrameLayout) layout.findViewById(R.id.frameAccept);
        frameDecline = (FrameLayout) layout.findViewById(R.id.frameDecline);
    }

    public enum CheckState {
        DEFAULT,
        CHECKABLE
    }
}
