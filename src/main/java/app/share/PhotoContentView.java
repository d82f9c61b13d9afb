package app.share;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The content picker's photo page: the photos of the device in one list, a tap checks or unchecks one.
 */
public class PhotoContentView extends LoadableContentView2 {

    private final List<MediaItem2> items = new ArrayList<MediaItem2>();
    private final ItemListAdapter adapter;

    public PhotoContentView(Context context) {
        super(context);
        ListView listView = new ListView(context);
        adapter = new ItemListAdapter(context, MediaType.PHOTO, items);
        listView.setAdapter(adapter);
        addView(listView);
        bindListView(listView, adapter);
    }

    @Override
    public boolean loadContent(Context context, ContentSource folder, Runnable postCall) {
        adapter.setContentLoader(folder);
        return loadItems(folder, MediaType.PHOTO, "items", items, adapter, postCall);
    }

    @Override
    public void cancelLoad(Context context) {
        mCancelled = true;
    }

    @Override
    protected String getOperateContentPortal() {
        return "content_photo";
    }
}
