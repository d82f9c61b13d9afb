package com.meldalia.imt.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Tip over a feed: shown when new content waits (show()) and, after a refresh, with the number of
 * new items (show(count, autoHide)); an auto-hiding tip goes away by itself after a moment.
 */
public class RefreshTipView extends TextView {
    private static final long SHOW_TIME = 2000L;

    private final Runnable hideTask = () -> setVisibility(GONE);

    public RefreshTipView(Context context) {
        this(context, null);
    }

    public RefreshTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /**
     * New content waits: the tip stays until the next refresh result.
     */
    public void show() {
        removeCallbacks(hideTask);
        setVisibility(VISIBLE);
    }

    /**
     * The result of a refresh: count new items (none hides the tip).
     */
    public void show(int count, boolean autoHide) {
        removeCallbacks(hideTask);
        if (count <= 0) {
            setVisibility(GONE);
            return;
        }
        setText(String.valueOf(count));
        setVisibility(VISIBLE);
        if (autoHide) {
            postDelayed(hideTask, SHOW_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }
}
