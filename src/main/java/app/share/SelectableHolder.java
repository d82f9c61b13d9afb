package app.share;

import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

/**
 * Download list row of a folder message with the start/pause button and the item menu (long
 * press); in edit mode a tap selects it.
 */
public class SelectableHolder extends TransferRowHolder {

    public SelectableHolder(ViewGroup parent, RequestManager imageLoader, ItemActionListener<ListItem> listener) {
        super(parent, imageLoader, listener);
    }
}
