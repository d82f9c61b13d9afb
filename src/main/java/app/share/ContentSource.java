package app.share;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Where shareable content is read from: groups by type and id, loaded on demand, and item
 * thumbnails.
 */
public abstract class ContentSource {

    /** The group (type, id), loaded. */
    public abstract BaseItem createContainer(MediaType type, String id) throws LoadException;

    /** Loads (again) the group's contents. */
    public abstract void loadContainer(BaseItem container) throws LoadException;

    /** A thumbnail of the item, or null when it has none. */
    public abstract Bitmap loadBitmap(MediaItem2 item) throws LoadException;

    /** Records that the group (type, id) has been shown loaded now. */
    public abstract void markLoaded(Context context, MediaType type, String id);

    public void loadFolder(BaseItem folder) throws LoadException {
        loadContainer(folder);
    }

    public void load(BaseItem container) throws LoadException {
        loadContainer(container);
    }

    public BaseItem scanGroup(MediaType type, String id) throws LoadException {
        return createContainer(type, id);
    }

    public void refresh(BaseItem container) throws LoadException {
        loadContainer(container);
    }
}
