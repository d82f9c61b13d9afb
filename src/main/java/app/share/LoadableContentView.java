/*
 * Provides the lifecycle for content views that start loading only once and pass each result on as
 * a TaskRunner callback. Subclasses supply onAttach and loadContent, and can fetch items through a
 * DataLoader set with setDataLoader.
 */
package app.share;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A content view whose loading starts once and whose results go through TaskRunner or a
 * LoadContentListener.
 */
public abstract class LoadableContentView extends BaseContentView implements ContentSelectionListener {
    public static interface LoadContentListener {
        void onContentLoaded(TaskRunner.TaskCallback callback);
    }

    public static interface DataLoader {
        BaseItem loadData(ContentSource contentSource,
                          BaseItem item, String key, boolean force) throws LoadException;
    }

    /**
     * Set to SINGLE in the static block and used only when no LoadContentListener is set.
     */
    public static final TaskRunner.LoadMode defaultMode;
    public LoadContentListener loadContentListener;
    protected DataLoader dataLoader;
    protected boolean started;
    public PickStats loadTask;

    public LoadableContentView(Context context) {
        super(context);
        this.started = false;
        this.loadTask = null;
    }

    public LoadableContentView(Context context, AttributeSet set) {
        super(context, set);
        this.started = false;
        this.loadTask = null;
    }

    public LoadableContentView(Context context, AttributeSet set, int i) {
        super(context, set, i);
        this.started = false;
        this.loadTask = null;
    }

    public final boolean isLoaded() {
        return this.started;
    }

    /**
     * Returns true only on the first call. Nothing in this class clears started, so isLoaded stays
     * true after that.
     */
    public boolean tryStart(Context context) {
        if (this.started) {
            return false;
        }
        this.started = true;
        return true;
    }

    public abstract void onAttach(Context context);

    public void onReset() {
    }

    public abstract boolean loadContent(Context context, ContentSource contentSource, Runnable runnable);

    /**
     * With a listener set, the callback goes to that listener instead of TaskRunner.
     */
    public void deliverContent(TaskRunner.TaskCallback callback) {
        if (this.loadContentListener == null) {
            TaskRunner.run(defaultMode, callback);
        } else {
            this.loadContentListener.onContentLoaded(callback);
        }
    }

    public void setLoadContentListener(LoadContentListener loadContentListener) {
        this.loadContentListener = loadContentListener;
    }

    public void setDataLoader(DataLoader dataLoader) {
        this.dataLoader = dataLoader;
    }

    static {
        defaultMode = TaskRunner.LoadMode.SINGLE;
    }
}
