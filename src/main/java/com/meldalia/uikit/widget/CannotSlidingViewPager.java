/*
 * A ViewPager whose swiping can be switched off: while slidingEnabled is false, interception and
 * touch handling both return false without reaching the ViewPager, so drags never move pages.
 */
package com.meldalia.uikit.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CannotSlidingViewPager extends ViewPager {

    /**
     * Starts false, so a new pager ignores swipes until setSlidingEnabled(true) is called.
     */
    private boolean slidingEnabled = false;

    public CannotSlidingViewPager(Context context) {
        super(context);
    }

    public CannotSlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!slidingEnabled)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    public void setSlidingEnabled( boolean val ) {
        slidingEnabled = val;
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev ) {
        if( !slidingEnabled )
            return false;
        else
            return super.onTouchEvent(ev);
    }
}
