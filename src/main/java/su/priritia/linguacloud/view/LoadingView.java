/*
 * Full-screen loading indicator that implements Loadable by forwarding every call to one
 * ProgressBar. The increase methods read the bar's current max or progress and add to it. This
 * lets callers grow the total as work is discovered and advance step by step.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.model.Loadable;

public class LoadingView extends CustomView implements Loadable {
    private static final String TAG = "LoadingView";
    private ProgressBar progressBar;

    public LoadingView(@NonNull Context context) {
        this(context, null);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchMatch();
    }

    @Override
    protected void build(FrameLayout container) {
        progressBar = container.findViewById(R.id.progressLoading);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_loading;
    }

    /**
     * Jumps to whatever the max is at the moment of the call, so it reads as complete even after
     * earlier increases of the max.
     */
    @Override
    public void setComplete() {
        progressBar.setProgress(progressBar.getMax());
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void setMax(int maxProgress) {
        progressBar.setMax(maxProgress);
    }

    /**
     * ProgressBar clamps progress to its max, so raise the max before advancing the progress past
     * it; otherwise the extra steps are lost.
     */
    @Override
    public void increaseMax() {
        progressBar.setMax(progressBar.getMax() + 1);
    }

    @Override
    public void increaseProgress() {
        progressBar.setProgress(progressBar.getProgress() + 1);
    }

    @Override
    public void increaseMax(int amount) {
        progressBar.setMax(progressBar.getMax() + amount);
    }

    @Override
    public void increaseProgress(int amount) {
        progressBar.setProgress(progressBar.getProgress() + amount);
    }
}
