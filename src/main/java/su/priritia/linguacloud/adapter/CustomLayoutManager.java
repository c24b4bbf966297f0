/*
 * A grid layout manager whose smooth scroll reports when it ends. smoothScrollToPosition builds a
 * linear smooth scroller that logs when it finds its target and each seek step, and takes its
 * scroll direction from this manager. When the scroller stops, it passes true to the callback
 * given through setScrollCallback.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import su.priritia.linguacloud.helper.icommand.ICommand;

public class CustomLayoutManager extends GridLayoutManager {

    private static final String TAG = CustomLayoutManager.class.toString();
    /**
     * The field is read when the scroll stops, not when it starts, so a callback set while a
     * scroll is running still receives the stop; while it is null, the stop is only logged.
     */
    private ICommand<Boolean> scrollCallback;


    public CustomLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                super.onTargetFound(targetView, state, action);
				Log.v(TAG, "onTargetFound");
            }

            @Override
            protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, Action action) {
                super.onSeekTargetStep(dx, dy, state, action);
				Log.v(TAG, "onSeekTargetStep");
            }

            @Override
            protected void onStop() {
	            super.onStop();
	            Log.v(TAG, "onStop");
	            // notify the listener that scrolling has finished
	            if (scrollCallback != null)
		            scrollCallback.exec(true);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return CustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        // The target has to be set before startSmoothScroll, because the scroller seeks that
        // position once it starts.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

	public void setScrollCallback(ICommand<Boolean> scrollCallback) {
		this.scrollCallback = scrollCallback;
	}
}
