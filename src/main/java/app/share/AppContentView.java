package app.share;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The content picker's app page: the apps of the device in one list, a tap checks or unchecks one.
 */
public class AppContentView extends LoadableContentView2 {

    private final List<MediaItem2> items = new ArrayList<MediaItem2>();
    private final ItemListAdapter adapter;
    private List<MediaItem2> preSelectedItems;

    public AppContentView(Context context) {
        super(context);
        ListView listView = new ListView(context);
        adapter = new ItemListAdapter(context, MediaType.APP, items);
        listView.setAdapter(adapter);
        addView(listView);
        bindListView(listView, adapter);
    }

    @Override
    public boolean loadContent(Context context, ContentSource folder, Runnable postCall) {
        adapter.setContentLoader(folder);
        return loadItems(folder, MediaType.APP, "items", items, adapter, () -> {
            selectPreSelected();
            if (postCall != null) {
                postCall.run();
            }
        });
    }

    /** Apps to check as soon as they are loaded. */
    public void setPreSelectedItems(List<MediaItem2> items) {
        this.preSelectedItems = items;
    }

    private void selectPreSelected() {
        if (preSelectedItems == null) {
            return;
        }
        for (MediaItem2 item : items) {
            if (preSelectedItems.contains(item)) {
                selectionTracker.preselect(item, true);
                if (selectionListener != null) {
                    selectionListener.onItemSelected(null, true, item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void cancelLoad(Context context) {
        mCancelled = true;
    }

    @Override
    protected String getOperateContentPortal() {
        return "content_app";
    }
}
