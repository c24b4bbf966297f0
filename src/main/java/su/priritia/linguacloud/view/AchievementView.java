/*
 * Displays an achievement as a title, a count and a three-layer NPProgressBar, filled only by
 * explicit setter calls rather than from a data object. build caches the children of the
 * view_achievement layout. Every setter needs them, so no setter may be called before build has
 * run.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;

@Deprecated
public class AchievementView extends CustomView {

    private TextView title;
    private TextView count;
    private NPProgressBar progressBar;

    public AchievementView(@NonNull Context context) {
        super(context);
    }

    public AchievementView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AchievementView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout view) {
        title = (TextView) view.findViewById(R.id.tvTitle);
        count = (TextView) view.findViewById(R.id.tvCount);
        progressBar = (NPProgressBar) view.findViewById(R.id.npProgress);
    }

    public void setTitleText(String text) {
        this.title.setText(text);
    }

    /**
     * Takes a string resource id and lets the TextView resolve it.
     */
    public void setTitleText(@StringRes int title) {
        this.title.setText(title);
    }

    public void setCountText(String text) {
        this.count.setText(text);
    }

    /**
     * String.valueOf keeps the int from being read as a string resource id by setText.
     */
    public void setCountText(int count) {
        this.count.setText(String.valueOf(count));
    }

    public void setProgressBack(int max) {
        progressBar.setMax(max);
    }

    public void setProgressMid(int mid) {
        progressBar.setMid(mid);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Sets the maximum first, then the middle layer, then the progress; unlike the item view there
     * is no green layer.
     */
    public void setProgressTotal(int max, int mid, int progress) {
        setProgressBack(max);
        setProgressMid(mid);
        setProgress(progress);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_achievement;
    }
}
