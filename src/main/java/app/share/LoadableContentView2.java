/*
 * Base for content views that load their data once. startLoading sets a loaded flag and reports
 * whether this call was the first. Work is wrapped in a TaskRunner callback and passed either to
 * an installed listener or straight to TaskRunner in single mode. loadItems fetches and sorts
 * items in execute, then in onDone copies them into the shown list and adapter unless cancelled.
 * The data loader is stored here and in the base view.
 */
package app.share;

import android.content.Context;
import android.util.AttributeSet;

public abstract class LoadableContentView2 extends BaseContentView implements ContentHost {

    /**
     * Used by dispatchResult whenever no listener is installed.
     */
    public static final TaskRunner.LoadMode DEFAULT_LOAD_MODE = TaskRunner.LoadMode.SINGLE;

    /**
     * Set by the first successful startLoading; nothing in this class clears it.
     */
    protected boolean mLoaded = false;

    public LoadContentListener mLoadContentListener;

    protected DataLoader mDataLoader;

    public LoadableContentView2(Context context) {
        super(context);
    }

    public LoadableContentView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadableContentView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface LoadContentListener {
        void onContentLoaded(TaskRunner.TaskCallback callback);
    }

    public interface DataLoader extends BaseContentView.DataLoader {
        BaseItem loadData(ContentSource folder, BaseItem parent, String targetName, boolean lazyLoad)
                throws LoadException;
    }

    public final boolean getLoaded() {
        return mLoaded;
    }

    /**
     * Returns true only while mLoaded is still false, and sets it on the way.
     */
    public boolean startLoading(Context context) {
        if (mLoaded) {
            return false;
        }
        this.mLoaded = true;
        return true;
    }

    public abstract boolean loadContent(Context context, ContentSource folder, Runnable postCall);

    public abstract void cancelLoad(Context context);

    public void onReset() {
        // Nothing by default.
    }

    /**
     * An installed listener takes over scheduling entirely.
     */
    public void dispatchResult(TaskRunner.TaskCallback callback) {
        if (mLoadContentListener == null) {
            TaskRunner.execute(DEFAULT_LOAD_MODE, callback);
        } else {
            mLoadContentListener.onContentLoaded(callback);
        }
    }

    /**
     * Loads the group id of type through the data loader (straight from the source when the page
     * has none) into items, shows them through adapter and then runs postCall. A load that fails
     * leaves the list empty; one finished after cancelLoad is dropped.
     */
    protected boolean loadItems(final ContentSource source, final MediaType type, final String id,
                                final java.util.List<MediaItem2> items, final android.widget.BaseAdapter adapter,
                                final Runnable postCall) {
        // Cleared at each start, so an earlier cancel does not drop this new load.
        mCancelled = false;
        dispatchResult(new TaskRunner.TaskCallback() {
            // Each callback collects into its own list. Only onDone touches the shown list and the
            // adapter.
            private java.util.List<MediaItem2> loaded = new java.util.ArrayList<MediaItem2>();

            @Override
            public void execute() throws LoadException {
                BaseItem group = dataLoader != null ? dataLoader.loadData(source, null, id, false)
                        : source.createContainer(type, id);
                loaded.addAll(group.getItems());
                // Sorted before hand-over, so the list is shown in comparator order.
                java.util.Collections.sort(loaded, ItemComparators.defaultComparator());
            }

            @Override
            public void onDone(Exception e) {
                // A dropped result leaves the items and adapter unchanged and skips postCall.
                if (mCancelled) {
                    return;
                }
                // The tracker, the shown list and the adapter all get the same contents, and the
                // list is cleared first so it is replaced rather than appended.
                selectionTracker.setItems(loaded);
                items.clear();
                items.addAll(loaded);
                adapter.notifyDataSetChanged();
                if (postCall != null) {
                    postCall.run();
                }
            }
        });
        // Always true; the result is applied later in onDone.
        return true;
    }

    /** Set by cancelLoad: a load still running is not shown. */
    protected boolean mCancelled;

    public void setLoadContentListener(LoadContentListener listener) {
        this.mLoadContentListener = listener;
    }

    public void setDataLoader(DataLoader loader) {
        this.mDataLoader = loader;
        // Pages read the loader from the base class field too.
        super.setDataLoader(loader);
    }
}
