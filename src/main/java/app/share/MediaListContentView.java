/*
 * Shows the device's items of one media type in a ListView and fills them through the inherited
 * loadItems, reading from the folder given to loadContent. The same items list is handed to both
 * the adapter and loadItems. The list view and its adapter are registered with the parent through
 * bindListView.
 */
package app.share;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A content picker page of one media type: those items of the device in one list, a tap checks
 * or unchecks one.
 */
public class MediaListContentView extends LoadableContentView2 {

    private final List<MediaItem2> items = new ArrayList<MediaItem2>();
    private final ItemListAdapter adapter;
    private final MediaType type;
    private final String portal;

    /**
     * Builds its own ListView with an adapter over items, adds it as a child and registers both
     * with the parent.
     */
    protected MediaListContentView(Context context, MediaType type, String portal) {
        super(context);
        this.type = type;
        this.portal = portal;
        ListView listView = new ListView(context);
        adapter = new ItemListAdapter(context, type, items);
        listView.setAdapter(adapter);
        addView(listView);
        bindListView(listView, adapter);
    }

    @Override
    public boolean loadContent(Context context, ContentSource folder, Runnable postCall) {
        // Set before loadItems, so the adapter already holds this folder when loading begins.
        adapter.setContentLoader(folder);
        return loadItems(folder, type, "items", items, adapter, postCall);
    }

    @Override
    public void cancelLoad(Context context) {
        // Only raises the inherited flag; nothing here stops work already under way.
        mCancelled = true;
    }

    @Override
    protected String getOperateContentPortal() {
        return portal;
    }
}
