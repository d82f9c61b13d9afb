package com.meldalia.imt.profile;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.blizchat.R;

/**
 * The profile's header and tab bar as one column over the posts (the pager, which
 * {@link ScrollingViewBehavior} keeps below it): scrolling the posts up first slides the header
 * away down to its minimum height, and scrolling them back to their top brings it again, so that
 * the posts get the room left (as the design library's AppBarLayout, not served here).
 */
public class ProfileScrollBehavior extends CoordinatorLayout.Behavior<View> {

    public ProfileScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How far the header can slide away. */
    private static int range(View child) {
        View header = child.findViewById(R.id.top_view);
        return Math.max(0, header.getMeasuredHeight() - header.getMinimumHeight());
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTarget, View target,
                                       int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    /** Scrolling up: the header goes first. */
    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy,
                                  int[] consumed, int type) {
        if (dy > 0) {
            consumed[1] = slide(child, dy);
        }
    }

    /** Scrolling down past the posts' top: the header comes back. */
    @Override
    public void onNestedScroll(CoordinatorLayout parent, View child, View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type) {
        if (dyUnconsumed < 0) {
            slide(child, dyUnconsumed);
        }
    }

    /** Moves the column up by dy (down when negative) within the range; returns what it moved. */
    private static int slide(View child, int dy) {
        int from = (int) child.getTranslationY();
        int to = Math.max(-range(child), Math.min(0, from - dy));
        child.setTranslationY(to);
        return from - to;
    }

    /**
     * The posts below the column (as the design library's ScrollingViewBehavior): laid out under
     * it, as tall as the room it leaves once slid away, and moved with it.
     */
    public static class ScrollingViewBehavior extends CoordinatorLayout.Behavior<View> {

        public ScrollingViewBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return ((CoordinatorLayout.LayoutParams) dependency.getLayoutParams()).getBehavior()
                    instanceof ProfileScrollBehavior;
        }

        @Override
        public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed,
                                      int parentHeightMeasureSpec, int heightUsed) {
            View column = parent.getDependencies(child).get(0);
            int height = View.MeasureSpec.getSize(parentHeightMeasureSpec) - column.getMeasuredHeight() + range(column);
            parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed,
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY), heightUsed);
            return true;
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
            int top = parent.getDependencies(child).get(0).getBottom();
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            return true;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            child.setTranslationY(dependency.getTranslationY());
            return true;
        }
    }
}
