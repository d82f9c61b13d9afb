package app.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the content picker's pages (files, photos, videos, music, apps): a frame that its page
 * inflates into, the loader that gives it its containers, and the pick statistics of the page.
 */
public abstract class BaseContentView extends FrameLayout {

    /**
     * Gives a page the container at path, loaded from the source; invalidate reloads a cached one.
     */
    public interface DataLoader {
        BaseItem loadData(ContentSource contentSource, BaseItem parent, String path, boolean invalidate)
                throws LoadException;
    }

    protected DataLoader dataLoader;

    /**
     * What the user picked on this page, read by the pager for its statistics.
     */
    public PickStats loadTask;

    public BaseContentView(Context context) {
        super(context);
    }

    public BaseContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDataLoader(DataLoader dataLoader) {
        this.dataLoader = dataLoader;
    }

    /**
     * The portal name that operations started from this page report.
     */
    protected abstract String getOperateContentPortal();
}
