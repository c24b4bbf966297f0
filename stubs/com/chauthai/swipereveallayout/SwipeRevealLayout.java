// Stands in for swipe-reveal-layout (not served here): two children, the second drawn over the
// first; a horizontal swipe slides the second aside by the first's width to reveal it.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Keeps the library's open and closed states but skips its drag physics, so every change is an
 * instant translation of the second child.
 */
public class SwipeRevealLayout extends ViewGroup {
    public static final int DRAG_EDGE_LEFT = 1;
    public static final int DRAG_EDGE_RIGHT = 1 << 1;
    public static final int DRAG_EDGE_TOP = 1 << 2;
    public static final int DRAG_EDGE_BOTTOM = 1 << 3;

    private final int touchSlop;
    private int dragEdge = DRAG_EDGE_LEFT;
    private boolean lockDrag;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startX;
    ViewBinderHelper helper;
    String boundId;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Reads the library's app:dragEdge (left = 1, right = 2); left when absent. */
    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            // Only dragEdge is read; the library's mode attribute for same-level sliding is
            // ignored here.
            if ("dragEdge".equals(attrs.getAttributeName(i))) dragEdge = attrs.getAttributeIntValue(i, DRAG_EDGE_LEFT);
        }
    }

    public int getDragEdge() {
        return dragEdge;
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public boolean isOpened() {
        return opened;
    }

    /** Animation is not shown: the layout jumps to the end state. */
    public void open(boolean animation) {
        apply(true);
        if (helper != null) helper.onStateChanged(this, true);
    }

    public void close(boolean animation) {
        apply(false);
        if (helper != null) helper.onStateChanged(this, false);
    }

    void apply(boolean open) {
        opened = open;
        if (getChildCount() > 1) getChildAt(1).setTranslationX(open ? range() : 0);
    }

    /** How far the second child moves to show the first: right for a left edge, else left. */
    private float range() {
        int w = getChildAt(0).getWidth();
        // The library drags vertically for the top and bottom edges; here both count like the
        // right edge and slide the second child left.
        return dragEdge == DRAG_EDGE_LEFT ? w : -w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int w = 0;
        int h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            w = Math.max(w, getChildAt(i).getMeasuredWidth());
            h = Math.max(h, getChildAt(i).getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = i == 0 && dragEdge == DRAG_EDGE_RIGHT
                    ? r - l - getPaddingRight() - child.getMeasuredWidth() : getPaddingLeft();
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        apply(opened);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag || getChildCount() < 2) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockDrag || getChildCount() < 2) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float range = range();
                float x = Math.max(Math.min(0, range), Math.min(Math.max(0, range), startX + ev.getX() - downX));
                getChildAt(1).setTranslationX(x);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles only by position past half the range, without the library's fling-speed
                // check.
                if (Math.abs(getChildAt(1).getTranslationX()) > Math.abs(range()) / 2) open(false);
                else close(false);
                break;
        }
        return true;
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startX = getChildAt(1).getTranslationX();
        dragging = false;
    }
}
