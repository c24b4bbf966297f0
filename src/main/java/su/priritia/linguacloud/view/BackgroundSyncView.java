/*
 * Indicator for background synchronization that shows or hides itself through the Synchronizable
 * methods; its progress bar comes from the view_background_sync layout.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Synchronizable;

public class BackgroundSyncView extends CustomView implements Synchronizable {

    private static final String TAG = "BackgroundSyncView";

    private ProgressBar progressBar;

    public BackgroundSyncView(@NonNull Context context) {
        super(context);
    }

    public BackgroundSyncView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundSyncView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout view) {
        progressBar = (ProgressBar) view.findViewById(R.id.backgroundSyncProgress);
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE frees the space the indicator took in the layout.
        setVisibility(GONE);
    }

    @Override
    public void show() {
        // Only a GONE view is made visible, so a view set to INVISIBLE elsewhere stays invisible
        // after show.
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_background_sync;
    }
}
