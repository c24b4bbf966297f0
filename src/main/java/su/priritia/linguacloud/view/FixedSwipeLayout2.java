/*
 * Replaces SwipeRevealLayout's measuring with its own pass. It first measures every child to find
 * sizes, preferring wrap-content children on the axis across the drag direction. It then
 * remeasures each child with that height forced exact and, for match-parent children, a fixed
 * width. Finally it sizes itself from the content plus padding, taking into account the original
 * spec modes and its own match-parent params.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

public class FixedSwipeLayout2 extends SwipeRevealLayout {

    public FixedSwipeLayout2(Context context) {
        super(context);
    }

    public FixedSwipeLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSwipeLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least two children are required; with fewer, the pass throws instead of measuring.
        if (getChildCount() < 2) {
            throw new RuntimeException("Layout must have two children");
        }

        // These are the layout's own params from its parent and are read below whenever a mode is
        // not EXACTLY, so they must be non-null in that case.
        LayoutParams params = getLayoutParams();

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int desiredWidth = 0;
        int desiredHeight = 0;
        int otherWidth = 0;
        int otherHeight = 0;

        // first find the largest child
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams childParams = child.getLayoutParams();
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // With a left or right drag edge, a wrap-content child's height counts toward
            // desiredHeight, and every other child's height only feeds the fallback otherHeight;
            // widths follow the same rule for top and bottom edges.
            if (childParams.height == LayoutParams.WRAP_CONTENT && (getDragEdge() == DRAG_EDGE_LEFT || getDragEdge() == DRAG_EDGE_RIGHT))
                desiredHeight = Math.max(child.getMeasuredHeight(), desiredHeight);
            else
                otherHeight = Math.max(child.getMeasuredHeight(), otherHeight);

            if (childParams.width == LayoutParams.WRAP_CONTENT && (getDragEdge() == DRAG_EDGE_TOP || getDragEdge() == DRAG_EDGE_BOTTOM))
                desiredWidth = Math.max(child.getMeasuredWidth(), desiredWidth);
            else
                otherWidth = Math.max(child.getMeasuredWidth(), otherWidth);
        }

        // If no child qualified, fall back to the largest child size: two match-parent children
        // with heights 80 and 120 give desiredHeight 120.
        if (desiredHeight == 0) {
            desiredHeight = otherHeight;
        }

        if (desiredWidth == 0) {
            desiredWidth = otherWidth;
        }

        // create new measure spec using the largest child width
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, widthMode);
        // Height is forced to EXACTLY so every child is remeasured to the same height, while width
        // keeps the incoming mode.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);

        final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams childParams = child.getLayoutParams();

            if (childParams != null) {
                // The child's params are mutated in place, so a non-wrap height or match-parent
                // width becomes a fixed pixel value that later measure passes will see.
                if (childParams.height != LayoutParams.WRAP_CONTENT) {
                    childParams.height = measuredHeight;
                }

                if (childParams.width == LayoutParams.MATCH_PARENT) {
                    childParams.width = measuredWidth;
                }
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        desiredWidth = (desiredWidth + getPaddingLeft() + getPaddingRight());

        desiredHeight = (desiredHeight + getPaddingTop() + getPaddingBottom());

        // Width and height start as the content sizes from the rebuilt specs, not the parent's
        // limits, so they stay unchanged under EXACTLY.
        int width = measuredWidth;
        int height = measuredHeight;

        // Measure Width
        if (widthMode != MeasureSpec.EXACTLY) {
            if (params.width == LayoutParams.MATCH_PARENT) {
                desiredWidth = measuredWidth;
            }
            if (widthMode == MeasureSpec.AT_MOST) {
                width = (desiredWidth > measuredWidth) ? measuredWidth : desiredWidth;
            } else {
                width = desiredWidth;
            }
        }

        // Measure Height
        if (heightMode != MeasureSpec.EXACTLY) {
            if (params.height == LayoutParams.MATCH_PARENT) {
                desiredHeight = measuredHeight;
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                height = (desiredHeight > measuredHeight) ? measuredHeight : desiredHeight;
            } else {
                height = desiredHeight;
            }
        }

        setMeasuredDimension(width, height);
    }
}
