package com.meldalia.imt.profile;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.blizchat.R;

/**
 * The profile's header, tab bar and posts as one column: scrolling the posts up first slides the
 * header away down to its minimum height, and scrolling them back to their top brings it again,
 * so that the posts get the room left (as the design library's AppBarLayout, not served here).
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

    /** The column is taller than the screen by that range, so the posts fill it once the header is away. */
    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed,
                                  int parentHeightMeasureSpec, int heightUsed) {
        parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        child.measure(View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight() + range(child), View.MeasureSpec.EXACTLY));
        return true;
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
}
