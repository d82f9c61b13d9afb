package com.lenovo.anyshare.share.session.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;

import app.share.SizeFormatter;
import app.share.TransSummarizer;

/**
 * Header of the transfer page: how many bytes of how many have moved, and whether the transfer
 * runs or has ended. Progress redraws are held to one every REFRESH_INTERVAL unless forced.
 */
public class TransSummaryHeaderView extends LinearLayout {

    private static final long REFRESH_INTERVAL = 300L;

    private TransSummarizer summarizer;
    private final TextView sizeView;
    private final TextView stateView;
    private final ProgressBar progressBar;
    private long lastRefresh;

    public TransSummaryHeaderView(Context context) {
        this(context, null);
    }

    public TransSummaryHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransSummaryHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        sizeView = new TextView(context);
        addView(sizeView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stateView = new TextView(context);
        addView(stateView);
    }

    public void setTransSummarizer(TransSummarizer summarizer) {
        this.summarizer = summarizer;
    }

    public TransSummarizer getTransSummarizer() {
        return summarizer;
    }

    /**
     * Whether the header should be redrawn now: always when forced, otherwise once the interval
     * since the last redraw has passed.
     */
    public synchronized boolean needRefresh(boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - lastRefresh >= REFRESH_INTERVAL) {
            lastRefresh = now;
            return true;
        }
        return false;
    }

    public void updateSummary(Activity activity, TransSummarizer.State state, long transferred, long total) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sizeView.setText(SizeFormatter.formatSize(transferred) + " / " + SizeFormatter.formatSize(total));
        // An indeterminate bar ignores setProgress; updateState sets it again.
        progressBar.setIndeterminate(false);
        progressBar.setProgress(total > 0 ? (int) Math.min(100, transferred * 100 / total) : 0);
        updateState(activity, state);
    }

    public void updateState(Activity activity, TransSummarizer.State state) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        stateView.setText(state == TransSummarizer.State.RUNNING ? R.string.common_content_transferring
                : state == TransSummarizer.State.FINISHED ? R.string.share_session_trans_finished : R.string.common_content_null);
        progressBar.setIndeterminate(state == TransSummarizer.State.RUNNING && progressBar.getProgress() == 0);
    }
}
