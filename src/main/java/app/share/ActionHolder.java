package app.share;

import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

/**
 * Download list row of a single-file message with the start/pause button and the item menu (long
 * press).
 */
public class ActionHolder extends TransferRowHolder {

    public ActionHolder(ViewGroup parent, RequestManager imageLoader, ItemActionListener<ListItem> listener) {
        super(parent, imageLoader, listener);
    }
}
