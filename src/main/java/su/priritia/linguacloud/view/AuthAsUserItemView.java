/*
 * Draws one saved user as a swipeable list row with a name, a photo and a delete button. setData
 * stores the user and fills in the name. It shows the photo file when that file exists on disk and
 * a default avatar otherwise. It then either binds the swipe layout through the ViewBinderHelper
 * or locks dragging. The delete button hands the stored user to the delete command, and row clicks
 * go to the inner root layout.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.joooonho.SelectableRoundedImageView;

import java.io.File;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.MultiUser;

public class AuthAsUserItemView extends CustomListItemView<MultiUser> implements ListsAndFoldersItem {
    private static final String TAG = "AuthAsUserItemView";

    private LinearLayout llRoot;
    private TextView name;
    private SelectableRoundedImageView photo;
    private MultiUser user;
    private FrameLayout delete;
    private FixedSwipeLayout2 swipeLayout;
    private ViewBinderHelper vbh;
    private ICommand<MultiUser> delListener;

    public AuthAsUserItemView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The helper and delete command are assigned only after the chained constructors finish, so
     * they are still null while the base class builds the view; setData reads them later.
     */
    public AuthAsUserItemView(@NonNull Context context, ViewBinderHelper vbh, ICommand<MultiUser> delListener) {
        this(context, null);
        this.vbh = vbh;
        this.delListener = delListener;
    }

    public AuthAsUserItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthAsUserItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Rows fill the parent's width and take the height of their content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    @Override
    public void setData(MultiUser user) {
        this.user = user;
        name.setText(user.getName());
        if (isPhotoExist(user.getPhoto(getContext()))) {
            photo.setImageURI(Uri.parse(user.getPhoto(getContext())));
        } else {
            photo.setImageResource(R.drawable.avatar_default);
        }
        if (vbh != null) {
            // The user name is the key the helper stores the open or closed state under, so two
            // users with the same name share one swipe state.
            vbh.bind(swipeLayout, user.getName());
        } else {
            // Without a helper the row cannot be swiped open, which also keeps the delete button
            // out of reach.
            swipeLayout.setLockDrag(true);
        }
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, so it passes the user from the latest setData
                // call.
                if (delListener != null) delListener.exec(AuthAsUserItemView.this.user);
            }
        });
    }

    private boolean isPhotoExist(String path) {
        File f = new File(path);
        Log.v(TAG, "isPhotoExist: " + f.getAbsolutePath());
        return f.exists();
    }

    @Override
    protected void build(FrameLayout view) {
        name = (TextView) view.findViewById(R.id.tvName);
        photo = (SelectableRoundedImageView) view.findViewById(R.id.photo);
        llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
        swipeLayout = (FixedSwipeLayout2) view.findViewById(R.id.swipeLayout);
        delete = (FrameLayout) view.findViewById(R.id.delete);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        llRoot.setOnClickListener(l);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_auth_as_user_swipe;
    }

    @Override
    public int getItemType() {
        return Consts.ItemType.AS_USER.getT();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isChecked() {
        return false;
    }
}
