package app.share;

import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

/**
 * Downloading list row of a single-file message whose transfer did not finish: state line
 * (failed, paused, waiting ...) and, while unfinished, its progress.
 */
public class FailedHolder extends TransferRowHolder {

    public FailedHolder(ViewGroup parent, RequestManager imageLoader) {
        super(parent, imageLoader, null);
    }
}
