/*
 * Deprecated view that shows a user's name and a ready-made drawable as the photo. Both are set
 * through two plain setters, with no data binding or swipe support. build caches both children
 * from the view_auth_as_user layout, and the setters rely on it having run first.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;

/**
 * Item representing a user with name and photo
 */
@Deprecated
public class AuthAsUserView extends CustomView {
    private TextView name;
    private SelectableRoundedImageView photo;

    public AuthAsUserView(@NonNull Context context) {
        super(context);
    }

    public AuthAsUserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthAsUserView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout view) {
        name = (TextView) view.findViewById(R.id.tvName);
        photo = (SelectableRoundedImageView) view.findViewById(R.id.photo);
    }

    public void setName(String text) {
        this.name.setText(text);
    }

    /**
     * Takes an already loaded drawable; nothing here reads a file or falls back to a default
     * avatar.
     */
    public void setPhoto(Drawable avatar) {
        this.photo.setImageDrawable(avatar);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_auth_as_user;
    }
}
