/*
 * Shows one activity tile: an icon and a name, plus, for games, a progress ring, a count and a
 * free-games indicator. The constructor applies the XML attributes for icon, name and the game and
 * free flags, and callers update the tile later through the setters. setProgress combines three
 * helpers that map one progress value to a background oval, an arc sweep and an arc color.
 * setIsGame, setFree and setPremium all write the visibility of freeGameCountView, so the last
 * call wins.
 */
package su.priritia.linguacloud.view.game;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.view.CustomView;

public class GameTypeView extends CustomView {

    @DrawableRes private static final int ORANGE_OVAL = R.drawable.oval_orange;
    @DrawableRes private static final int GREEN_OVAL = R.drawable.oval_green;
    @DrawableRes private static final int GRAY_OVAL = R.drawable.oval_gray;

    @ColorRes private static final int ORANGE = R.color.app_color_9;
    @ColorRes private static final int GREEN = R.color.app_color_6;

    private View vgBackground, vgProgressBackground, vgProgressIndicator;
    private ImageView ivGameIcon;
    private TextView tvCount, tvName;
    private GameRatingView freeGameCountView;
    private View freeGamesEnded;

    public GameTypeView(@NonNull Context context) {
        this(context, null);
    }

    public GameTypeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameTypeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view fields used below are assigned in build, so this body relies on build having
        // already run inside the super constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameTypeView);

        // styleable indices: 0 - free flag, 1 - icon, 2 - game flag, 3 - name
        Drawable icon = a.getDrawable(1);
        if (icon != null) {
            ivGameIcon.setImageDrawable(icon);
        }
        CharSequence name = a.getText(3);
        if (name != null) {
            setName(name.toString());
        }

        // setFree must come after setIsGame, which shows freeGameCountView for games; non-games
        // keep free = true, so their count stays hidden.
        boolean isGame = a.getBoolean(2, false);
        setIsGame(isGame);
        boolean free = true;
        if (isGame) {
            free = a.getBoolean(0, false);
        }
        setFree(free);
        a.recycle();

    }

    /**
     * Taps are caught by the background child, not by this outer view.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        vgBackground.setOnClickListener(l);
    }

    @Override
    protected void build(FrameLayout root) {
        vgBackground = root.findViewById(R.id.vgBackground);
        vgProgressBackground = root.findViewById(R.id.vgProgressBackground);
        vgProgressIndicator = root.findViewById(R.id.vgProgressIndicator);
        ivGameIcon = root.findViewById(R.id.ivGameIcon);
        tvCount = root.findViewById(R.id.tvCount);
        tvName = root.findViewById(R.id.tvName);
        freeGameCountView = root.findViewById(R.id.freeGameCountView);
        freeGamesEnded = root.findViewById(R.id.freeGamesEnded);
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public void setIcon(Drawable icon) {
        ivGameIcon.setImageDrawable(icon);
    }

    public void setIcon(@DrawableRes int drawableId) {
        ivGameIcon.setImageDrawable(getResources().getDrawable(drawableId));
    }

    /**
     * Integer.toString is needed because TextView.setText(int) would treat the number as a string
     * resource id.
     */
    public void setCount(int count) {
        tvCount.setText(Integer.toString(count));
    }

    public void setFree(boolean aFree) {
        freeGameCountView.setVisibility(aFree ? GONE : VISIBLE);
    }

    public void setPremium() {
        setFreeGamesEnded(false);
        freeGameCountView.setVisibility(GONE);
    }


    /**
     * Only a count of zero turns the ended overlay on. A positive count leaves the overlay as it
     * was, so callers clear it with setFreeGamesEnded(false) or setPremium.
     */
    public void setFreeGamesCount(int freeGamesForToday) {
        freeGameCountView.setRating(freeGamesForToday);
        if (freeGamesForToday == 0) {
            setFreeGamesEnded(true);
        }
    }


    /**
     * Example: 1500 gives an orange oval, a 180° sweep and a green arc; 3200 gives a green oval, a
     * full ring and an orange arc.
     */
    public void setProgress(int aProgress) {
        vgProgressBackground.setBackgroundDrawable(getResources().getDrawable(getProgressBackground(aProgress)));
        vgProgressIndicator.setBackgroundDrawable(
                Utils.createArc(getContext(), 270, getSweepAngle(aProgress), getProgressIndicatorColor(aProgress)));
    }

    /**
     * Each 1000-point band fills the ring once, so 400 gives 0.4 × 360 = 144°, and from 3000 up
     * the ring stays full. A negative input yields a negative angle, because Java's % keeps the
     * sign of the dividend.
     */
    private float getSweepAngle(int aProgress) {
        if (aProgress >= 3000)
            return 360;
        return (aProgress % 1000) / 1000f * 360;
    }

    /**
     * Toggles the ring, the count and the free-game view together; the icon and name stay visible
     * either way.
     */
    public void setIsGame(boolean aIsGame) {
        if (!aIsGame) {
            vgProgressBackground.setVisibility(GONE);
            vgProgressIndicator.setVisibility(GONE);
            tvCount.setVisibility(GONE);
            freeGameCountView.setVisibility(GONE);
        } else {
            vgProgressBackground.setVisibility(VISIBLE);
            vgProgressIndicator.setVisibility(VISIBLE);
            tvCount.setVisibility(VISIBLE);
            freeGameCountView.setVisibility(VISIBLE);
        }
    }


    public void setFreeGamesEnded(boolean b) {
        freeGamesEnded.setVisibility(b ? VISIBLE : GONE);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_game_type2;
    }

    /**
     * Up to 1000 gives gray, 1001–2000 gives orange, and above 2000 gives green.
     */
    @DrawableRes
    private int getProgressBackground(int aProgress) {
        if (aProgress <= 1000)
            return GRAY_OVAL;
        if (aProgress <= 2000)
            return ORANGE_OVAL;
        else return GREEN_OVAL;
    }

    /**
     * Up to 1000 gives orange, 1001–2000 gives green, and above 2000 gives orange again.
     */
    @ColorRes
    private int getProgressIndicatorColor(int aProgress) {
        if (aProgress <= 1000)
            return ORANGE;
        if (aProgress <= 2000)
            return GREEN;
        else return ORANGE;
    }
}
