/*
 * Serves folder contents from the media store through FileQueries. One selection string, built
 * from a static filter list, is shared by every instance. scan walks folders recursively using
 * createItem for each level, and deletion and lookup are delegated.
 */
package app.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class LocalFileProvider extends SourceBackedProvider {
    private static List<FilterConfig.FileFilter> filters = new ArrayList<>();

    /**
     * Static, so all instances share it. It is built lazily on first use, and setSelection
     * replaces it for every later query.
     */
    private static String selection;

    public LocalFileProvider(Context context, ContentSource options) {
        super(context, options);
    }

    private String getSelection() {
        if (selection == null) {
            selection = FileQueries.buildSelection(context, filters);
        }
        return selection;
    }

    public static void setSelection(Context context) {
        selection = FileQueries.buildSelection(context, filters);
    }

    @Override
    public BaseItem createItem(MediaType type, String prefix) {
        // The type argument is not used, so the query depends only on the path prefix and the
        // shared selection.
        return FileQueries.queryItem(context, prefix, getSelection(), filters);
    }

    /** Fills the folder from the media store, each sub-folder with its own files (so it counts them). */
    @Override
    protected void scan(BaseItem container) {
        BaseItem folder = createItem(container.getMediaType(), container.getPath());
        for (BaseItem sub : folder.getSubGroups()) {
            // Each sub-folder is filled before the list holding it is attached below, so the tree
            // is populated depth-first.
            scan(sub);
        }
        container.setItems(folder.getSubGroups(), folder.getItems());
    }

    @Override
    public void removeItem(BaseItem item) {
        // Only GiftBadge items can be removed, because deleteItem takes that type.
        Preconditions.checkTrue(item instanceof GiftBadge);
        GiftBadge media = (GiftBadge)item;
        FileQueries.deleteItem(context, media);
    }

    @Override
    public MediaItem2 findItem(MediaType type, String uri) {
        return FileQueries.loadFileInfo(context, uri);
    }
}
