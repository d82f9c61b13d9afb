/*
 * Recycler adapter for media items in which every row gets the same view type, fixed by the media
 * type given at construction. Three item binders are registered, and each receives the selectable
 * flag.
 */
package app.share;

import java.util.List;

public class ForwardMediaAdapter extends BaseRecyclerAdapter<MediaItem2, BaseViewHolder> {
    private boolean selectable = true;
    private MediaType mediaType;

    public ForwardMediaAdapter(List<MediaItem2> items, boolean selectable, MediaType mediaType) {
        super(items);
        this.selectable = selectable;
        this.mediaType = mediaType;
        initialize();
    }

    @Override
    protected int getViewType(MediaItem2 item) {
        // Video and music map to type 0 and photos to 1; any other or null media type maps to 2.
        if (mediaType == MediaType.VIDEO || mediaType == MediaType.MUSIC) {
            return 0;
        }
        if (mediaType == MediaType.PHOTO) {
            return 1;
        }
        return 2;
    }

    @Override
    public void registerBinders() {
        registerBinder(new PhotoItemProvider(selectable));
        registerBinder(new VideoItemProvider(selectable));
        registerBinder(new MusicItemProvider(selectable));
    }
}
