package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Stand-in for SmartRefreshLayout 1.x's ClassicHeader, for running the app under Robolectric: a
 * strip with a small spinner that fades in as the content is pulled and spins while refreshing.
 */
public class ClassicHeader extends FrameLayout implements RefreshHeader {

    private final ProgressBar spinner;

    public ClassicHeader(Context context) {
        this(context, null);
    }

    public ClassicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        spinner.setIndeterminate(true);
        spinner.setAlpha(0f);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPull(float percent) {
        spinner.setAlpha(Math.max(0f, Math.min(1f, percent)));
    }

    @Override
    public void onRefreshStart() {
        spinner.setAlpha(1f);
        spinner.setVisibility(VISIBLE);
    }

    @Override
    public void onRefreshFinish() {
        spinner.setAlpha(0f);
    }
}
