package app.share;

import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

/**
 * Transfer centre row of a progress header of a folder message: the folder with its total size
 * and state, the progress bar only while it is unfinished.
 */
public class CompletedHolder extends TransferRowHolder {

    public CompletedHolder(ViewGroup parent, RequestManager imageLoader) {
        super(parent, imageLoader, null);
    }
}
