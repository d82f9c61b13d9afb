/*
 * Base for header and footer views: keeps the bound PullRefreshLoadRecyclerView in a protected
 * field and makes subclasses handle LoadState2 changes.
 */
package app.share;

import android.widget.FrameLayout;

import com.talnero.uikit.widget.recyclerview.PullRefreshLoadRecyclerView;

public abstract class PullRefreshViewBase extends FrameLayout {

    protected PullRefreshLoadRecyclerView recyclerView;

    public void bindRecyclerView(PullRefreshLoadRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public abstract void setState(LoadState2 state);

    protected PullRefreshViewBase() {
        super(null);
    }
}
