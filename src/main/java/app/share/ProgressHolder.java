package app.share;

import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

/**
 * Transfer centre row of a file still being transferred (a progress header of a single-file
 * message): progress bar and bytes done.
 */
public class ProgressHolder extends TransferRowHolder {

    public ProgressHolder(ViewGroup parent, RequestManager imageLoader) {
        super(parent, imageLoader, null);
    }

    @Override
    protected boolean showsProgress(ChatMessage message) {
        return true;
    }
}
