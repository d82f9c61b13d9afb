/*
 * Inflates a shared progress mask into this frame. While loading, it shows the progress view and
 * swallows every touch event, so the content beneath cannot be used. setLoading is the only switch
 * for both effects.
 */
package com.meldalia.imt.account.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.blizchat.R;

public class ProgressView extends FrameLayout {

    private boolean isLoading;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While isLoading is true, true is returned without dispatching, so no child receives the
        // event.
        return isLoading || super.dispatchTouchEvent(ev);
    }


    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    @TargetApi(21)
    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout();
    }

    public ProgressView(Context context) {
        super(context);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Each constructor calls this, attaching the mask layout as a child of this frame.
        inflater.inflate(R.layout.common_mask_progress, this, true);
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        findViewById(R.id.progress_view).setVisibility(loading ? View.VISIBLE :
                View.GONE);
    }

}
