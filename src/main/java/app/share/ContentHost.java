package app.share;

import android.content.Context;

/**
 * A page of the content picker as its pager drives it: loading starts once, fills the page from a
 * ContentSource, and can be cancelled or reset.
 */
public interface ContentHost {
    boolean startLoading(Context context);

    boolean loadContent(Context context, ContentSource folder, Runnable postCall);

    void cancelLoad(Context context);

    void onReset();
}
