/*
 * Shows one AchievementData as a title, a count text and a layered NPProgressBar. build looks up
 * the three children in the layout named by getLayoutRes, and every setter uses those fields, so
 * build must have run before setData or any setter is called. setData fills the title and picks
 * the count text by achievement type. It then passes four values to the progress bar through
 * setProgressTotal.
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
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.AchievementData;

public class AchievementItemView extends CustomListItemView<AchievementData> {

    private static final String TAG = "AchievementItemView";
    private TextView title;
    private TextView count;
    private NPProgressBar progressBar;

    public AchievementItemView(@NonNull Context context) {
        super(context);
    }

    public AchievementItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AchievementItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(AchievementData data) {
        title.setText(data.title);
        // Time achievements show totalTitle formatted by Utils.convertToTime, while points and
        // word achievements both show the green value. A type outside these three cases leaves the
        // count text as it was.
        switch (data.type) {
            case TIME:
                count.setText(Utils.convertToTime(data.totalTitle));
                break;
            case POINTS:
                count.setText(String.valueOf(data.green));
                break;
            case WORD:
                count.setText(String.valueOf(data.green));
                break;
        }
        // Argument order matters: total becomes the bar maximum, orange the middle layer, red the
        // progress and green the green layer.
        setProgressTotal(data.total, data.orange, data.red, data.green);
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

    public void setTitleText(@StringRes int title) {
        this.title.setText(title);
    }

    public void setCountText(String text) {
        this.count.setText(text);
    }

    /**
     * Converted to a string because the int overload of setText would treat the number as a string
     * resource id.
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

    public void setGreen(int green) {
        progressBar.setGreen(green);
    }

    public void setProgressTotal(int max, int mid, int progress, int green) {
        setProgressBack(max);
        setProgressMid(mid);
        setProgress(progress);
        setGreen(green);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_achievement;
    }
}
