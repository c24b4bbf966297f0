/*
 * Custom button drawn from the view_button layout, with an optional icon and a word label. Clicks
 * and the clickable flag are forwarded to the inner background view. The label is copied once from
 * the content description when the view is constructed.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.priritia.linguacloud.R;

public class Button extends CustomView {
    private View vgBackground;
    private ImageView ivIcon;
    private TextView tvWord;

    public Button(@NonNull Context context) {
        this(context, null);
    }

    public Button(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Button(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // ivIcon and tvWord are used right after super, so the base constructor must already have
        // run build. The icon is the first attribute of the ButtonView styleable, and recycle must
        // follow so the TypedArray is returned for reuse.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ButtonView, defStyleAttr, 0);
        Drawable icon = styledAttributes.getDrawable(0);
        if (icon != null) setIcon(icon);
        styledAttributes.recycle();
        // The word on the button says what it does, as its content description does.
        tvWord.setText(getContentDescription());
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        vgBackground.setOnClickListener(l);
    }

    @Override
    public void setClickable(boolean isClickable) {
        // Only the background's clickable flag changes; this outer view keeps its own.
        vgBackground.setClickable(isClickable);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_button;
    }

    @Override
    protected void build(FrameLayout view) {
        vgBackground = view.findViewById(R.id.vgBackground);
        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        tvWord = (TextView) view.findViewById(R.id.tvWord);
    }

    public void setIcon(Drawable drawable) {
        ivIcon.setImageDrawable(drawable);
    }

    public void setIcon(@DrawableRes int id) {
        ivIcon.setImageDrawable(getResources().getDrawable(id));
    }
}
