package app.share;

import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

/**
 * Downloading list row of a folder message that is not running: its state line and, while
 * unfinished, its progress.
 */
public class PausedHolder extends TransferRowHolder {

    public PausedHolder(ViewGroup parent, RequestManager imageLoader) {
        super(parent, imageLoader, null);
    }
}
