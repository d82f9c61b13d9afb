/*
 * Scrolls its own content vertically between 0 and maxScrollHeight, handling drags and flings
 * itself and reporting progress to an optional PullZoomListener. onInterceptTouchEvent decides
 * which vertical drags to take over, onTouchEvent turns finger motion into scrollBy and release
 * speed into an OverScroller fling, and computeScroll steps that fling each frame. Every move
 * passes through the clamping scrollTo, and onScrollChanged splits the offset into zoom progress
 * over the first zoomHeight pixels and overflow past it. maxScrollHeight starts at 0, so nothing
 * scrolls until setMaxScrollHeight is called.
 */
package com.meldalia.uikit.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import app.share.Logger;
import android.support.v4.view.ViewCompat;

public class NestedScrollView extends ConstraintLayout {
    /**
     * Every hook has an empty default; both boolean hooks return false, which leaves interception
     * to the scroll position alone.
     */
    public abstract static class PullZoomListener {
        public void onZoomChanged(int cur, int zoomHeight) {
        }

        public void onScrolled(int x, int y, int oldx, int oldy) {
        }

        public boolean canInterceptTouch() {
            return false;
        }

        public void onOverScrolled(int x, int y, int oldx, int oldy) {
        }

        public boolean isScrollAtEnd() {
            return false;
        }
    }

    private PullZoomListener pullZoomListener;
    /**
     * True while the offset lies within 0..zoomHeight, so that leaving the band reports one final
     * clamped onZoomChanged.
     */
    private boolean pullZoomActive;
    private int zoomHeight = 300;

    private boolean dragging;
    private boolean flinging;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private float lastY;
    private float startY;

    private int maxScrollHeight;

    private VelocityTracker velocityTracker;
    private OverScroller mScroller = new OverScroller(getContext());
    private float downX;
    private float downY;
    private float sensitivity = 3;
    private boolean isParallax;

    public NestedScrollView(Context context) {
        this(context, null);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (pullZoomListener != null) {
            pullZoomListener.onScrolled(l, t, oldl, oldt);
        }
        // Example with zoomHeight 300: going from 250 to 320 clears the flag and reports
        // onZoomChanged(300, 300) once; later moves past 300 report no zoom until the offset comes
        // back, e.g. 200 gives onZoomChanged(200, 300).
        if (t < 0 || t > zoomHeight) {
            if (pullZoomActive) {
                pullZoomActive = false;
                if (t < 0)
                    t = 0;
                if (t > zoomHeight)
                    t = zoomHeight;
                if (pullZoomListener != null) {
                    pullZoomListener.onZoomChanged(t, zoomHeight);
                }
            }
        } else {
            pullZoomActive = true;
            if (pullZoomListener != null) {
                pullZoomListener.onZoomChanged(t, zoomHeight);
            }
        }

        // 如果已经在底部，以及再拉伸，就传递超出
        if (t >= zoomHeight) {
            if (pullZoomListener != null) {
                pullZoomListener.onOverScrolled(l, t - zoomHeight, oldl, oldt - zoomHeight);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.debug("PullZoomScrollView", "onInterceptTouchEvent");
        dragging = false;
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float nowY = ev.getY();
                float nowX = ev.getX();
                // Only moves that have gone further vertically than horizontally since ACTION_DOWN
                // are considered; others fall through to the default.
                if (Math.abs(nowY - downY) > Math.abs(nowX - downX)) {
                    // 如果属于上下拖动的
                    if (null != pullZoomListener) {
                        boolean canIntercept = pullZoomListener.canInterceptTouch();
                        boolean result;
                        // Taken over when the listener forces it; when the listener's content is
                        // not at its end and either this view is below maxScrollHeight or the
                        // finger moves down at the maximum; or when that content is at its end,
                        // this view is below the maximum and the finger moves up.
                        boolean belowMaxScroll = !pullZoomListener.isScrollAtEnd() && getScrollY() < maxScrollHeight;
                        boolean goDownAsBottom = !pullZoomListener.isScrollAtEnd() && nowY > downY && getScrollY() >= maxScrollHeight;
                        boolean goUpFromBottom = pullZoomListener.isScrollAtEnd() && getScrollY() < maxScrollHeight && nowY < downY;

                        result = canIntercept || belowMaxScroll || goDownAsBottom || goUpFromBottom;
                        if (result) {
                            return true;
                        }
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ensureVelocityTracker();
        velocityTracker.addMovement(ev);
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                startY = y;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                // After interception no ACTION_DOWN arrives here and dragging was cleared, so the
                // first MOVE starts the drag from the current point.
                if (!dragging) {
                    lastY = y;
                    startY = y;
                    mScroller.abortAnimation();
                    dragging = true;
                }
                // A finger moving up gives a positive dy: lastY 500 to y 480 gives scrollBy(0,
                // 20). The int cast drops the fraction on each event.
                float dy = lastY - y;
                lastY = y;
                scrollBy(0, (int) dy);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Velocity is in pixels per second capped at maxFlingVelocity; it is negated
                // because an upward swipe has a negative vy but should raise the offset.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int vy = (int) velocityTracker.getYVelocity();
                if (Math.abs(vy) > minFlingVelocity) {
                    fling(-vy);
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (flinging) {
            flinging = false;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy and each fling frame land here too, so every offset stays within
        // 0..maxScrollHeight.
        if (y < 0) {
            y = 0;
        }
        if (y > maxScrollHeight) {
            y = maxScrollHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }


    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void fling(int velocityY) {
        // The fling is bounded to 0..maxScrollHeight; invalidate leads to computeScroll, which
        // steps it.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0,
                maxScrollHeight);
        invalidate();
    }

    public void setmSensitive(float Sensitive) {
        sensitivity = Sensitive;
    }

    public void setIsParallax(boolean isParallax) {
        this.isParallax = isParallax;
    }


    public void setOnPullZoomListener(PullZoomListener pullZoomListener) {
        this.pullZoomListener = pullZoomListener;
    }

    /**
     * 设置最大拉伸距离
     */
    public void setMaxScrollHeight(int maxScrollHeight) {
        // Negative values become 0. The current offset is only re-clamped on the next scrollTo.
        this.maxScrollHeight = Math.max(0, maxScrollHeight);
    }

    public int getMaxScrollHeight() {
        return maxScrollHeight;
    }
}
