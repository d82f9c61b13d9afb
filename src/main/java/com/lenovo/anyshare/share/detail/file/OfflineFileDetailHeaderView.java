/*
 * Builds a vertical header in code and fills it from a TransferItem. setItem sets the icon and
 * name once, then hands off to updateItem, which rewrites the size, progress and state text.
 * Callers then call updateItem alone as the transfer moves on. Nothing here reads the fragment
 * manager or portal type: they are only kept for callers until release clears them.
 */
package com.lenovo.anyshare.share.detail.file;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;

import app.share.DownloadItem;
import app.share.IconMapper;
import app.share.SizeFormatter;
import app.share.TransferItem;

/**
 * Header of the detail page of a file shared phone to phone: its icon, name, size and how far
 * its transfer is.
 */
public class OfflineFileDetailHeaderView extends LinearLayout {

    /**
     * The views are created in init and never replaced, so every setter below can assume they
     * exist.
     */
    private ImageView iconView;
    private TextView nameView;
    private TextView sizeView;
    private ProgressBar progressBar;
    private TextView stateView;
    private FragmentManager fragmentManager;
    private TransferItem item;
    private String portalType;

    public OfflineFileDetailHeaderView(Context context) {
        super(context);
        init(context);
    }

    public OfflineFileDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OfflineFileDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Sixteen density-independent pixels turned into pixels, for example 32 at a density of
        // 2.0; the cast truncates any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        addView(iconView);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView);
        sizeView = new TextView(context);
        addView(sizeView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 makes the progress value a percentage, as updateItem computes it.
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stateView = new TextView(context);
        addView(stateView);
    }

    /**
     * The fragment manager the header's dialogs are shown with.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Shows the item; a null item empties the header.
     */
    public void setItem(TransferItem item, String portalType) {
        this.portalType = portalType;
        this.item = item;
        if (item == null) {
            iconView.setImageDrawable(null);
            nameView.setText(null);
            sizeView.setText(null);
            stateView.setText(null);
            progressBar.setProgress(0);
            return;
        }
        // The icon is chosen from the item's peer through IconMapper, not from the file's own
        // type.
        iconView.setImageResource(IconMapper.getIconRes(item.getPeer()));
        nameView.setText(item.getName());
        updateItem(item);
    }

    public String getPortalType() {
        return portalType;
    }

    /**
     * Shows the progress and state of the item as it is now.
     */
    public void updateItem(TransferItem item) {
        // A null item leaves the header as it is; only setItem clears it.
        if (item == null) {
            return;
        }
        this.item = item;
        DownloadItem task = item.getTask();
        long total = task.getSize();
        // A completed task counts as fully done whatever getProgress2 reports, so the bar ends
        // full.
        long done = task.getState() == DownloadItem.TaskState.COMPLETED ? total : item.getProgress2();
        sizeView.setText(total > 0
                ? SizeFormatter.formatSize(done) + " / " + SizeFormatter.formatSize(total)
                : SizeFormatter.formatSize(done));
        // For example 500 of 2000 bytes gives 500 * 100 / 2000 = 25; Math.min caps the bar at 100
        // if the count passes the total, and a total of 0 or less shows 0 instead of dividing by
        // zero.
        progressBar.setProgress(total > 0 ? (int) Math.min(100, done * 100 / total) : 0);
        // PROCESSING and COMPLETED each get their own string resource; every other state, WAITING
        // and ERROR included, gets the third.
        stateView.setText(task.getState() == DownloadItem.TaskState.PROCESSING ? R.string.common_content_transferring
                : task.getState() == DownloadItem.TaskState.COMPLETED ? R.string.share_session_trans_finished
                : R.string.common_content_null);
    }

    /**
     * Lets go of the item when the page goes away.
     */
    public void release() {
        // Dropping the item and fragment manager keeps the header from holding them after its page
        // is gone.
        item = null;
        fragmentManager = null;
    }
}
