/*
 * Binds a download row in two steps. The base holder first binds the common parts. Then, only for
 * FileEntry items, this class derives total, done and running from the file's transfer state and
 * sets the icon, progress bar and state text from them.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

/**
 * Download list row of one file of a folder transfer (a FileEntry): its icon, title, size and
 * transfer state, with the progress bar while it is on its way.
 */
public class StatusHolder extends TransferRowHolder {

    public StatusHolder(ViewGroup parent, RequestManager imageLoader) {
        super(parent, imageLoader, null);
    }

    @Override
    public void bind(ListItem listItem, int position) {
        super.bind(listItem, position);
        if (!(listItem instanceof FileEntry)) {
            return;
        }
        FileEntry file = (FileEntry) listItem;
        titleView.setText(file.getTitle());
        AttachState state = file.getTransStatus();
        // A missing state, or a state total of 0 or less, falls back to the file length; with no
        // state nothing counts as done.
        long total = state != null && state.total > 0 ? state.total : file.getLength();
        long done = state == null ? 0 : state.transferred;
        boolean running = state != null && state.isActive();
        // A file that has fully arrived shows its local copy.
        FileIconLoader.loadFileIcon(imageLoader, file, thumbView, !running && done >= total);
        progressBar.setVisibility(running ? View.VISIBLE : View.GONE);
        // The percent is capped at 100: 750 of 1000 bytes gives 75, and a total of 0 gives 0
        // instead of dividing by zero.
        progressBar.setProgress(total > 0 ? (int) Math.min(100, done * 100 / total) : 0);

        Context context = getContext();
        String size = SizeFormatter.formatSize(context, total);
        // Order matters: a finished, idle file shows only its size before failure or pause is
        // checked, and failure and pause are checked before running.
        if (state == null || (done >= total && !running)) {
            stateView.setText(size);
        } else if (state.isFailed()) {
            stateView.setText(size + "  " + context.getString(R.string.common_content_failed));
        } else if (state.isStoppedManually()) {
            stateView.setText(SizeFormatter.formatSize(context, done) + "/" + size + "  "
                    + context.getString(R.string.common_content_paused));
        } else if (running) {
            stateView.setText(SizeFormatter.formatSize(context, done) + "/" + size + "  "
                    + context.getString(R.string.common_content_downloading));
        } else {
            stateView.setText(size + "  " + context.getString(R.string.download_waiting));
        }
    }
}
