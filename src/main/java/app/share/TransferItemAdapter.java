/*
 * Adapter for MediaItem2 rows where a single adapter-wide MediaType picks the row type for every
 * item: PHOTO gives 1, VIDEO gives 2, and anything else gives 3. setMediaType rebinds all rows so
 * that they switch binders. registerBinders supplies a binder for each of these three types.
 */
package app.share;

import com.bumptech.glide.RequestManager;

public class TransferItemAdapter extends BaseRecyclerAdapter<MediaItem2, TransferItemHolder> {
    private MediaType mediaType;

    private RequestManager context;

    public TransferItemAdapter(RequestManager context) {
        super(null);
        this.context = context;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        notifyDataSetChanged();
    }

    @Override
    protected int getViewType(MediaItem2 item) {
        switch (mediaType) {
            case PHOTO:
                return 1;
            case VIDEO:
                return 2;
        }
        return 3;
    }

    @Override
    public void registerBinders() {
        registerBinder(new TransferFileItemProvider(context));
        registerBinder(new OfflinePhotoDelegate(context));
        registerBinder(new OfflineVideoDelegate(context));
    }
}
