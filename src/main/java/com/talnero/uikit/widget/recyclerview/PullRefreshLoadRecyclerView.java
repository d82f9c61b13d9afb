/*
 * Wraps a RecyclerView that fills this frame and watches downward scrolls. When the last adapter
 * position is visible, it calls onLoadMore once and blocks further calls with loadingMore. The
 * flag is cleared by the adapter observer when the data changes or rows are inserted, and also by
 * setAdapter. The adapter must therefore be set through this class for the observer to be
 * attached.
 */
package com.talnero.uikit.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.share.LoadMoreFooterBase;
import app.share.PullRefreshHeader;

/**
 * A recycler list that asks for its next page: when the last row comes into view, the load
 * listener hears onLoadMore once, and again only after the adapter's data has changed (the page
 * arrived). The list itself is {@link #getRecyclerView()}.
 */
public class PullRefreshLoadRecyclerView extends FrameLayout {

    public interface OnLoadRefreshListener {
        void onRefresh(PullRefreshLoadRecyclerView view, PullRefreshHeader header);

        /**
         * footer: the load-more footer shown under the list, null when there is none.
         */
        void onLoadMore(PullRefreshLoadRecyclerView view, LoadMoreFooterBase footer);
    }

    /**
     * Adapter of the list's rows.
     */
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    }

    private final RecyclerView recyclerView;
    private OnLoadRefreshListener loadRefreshListener;
    /**
     * True from an onLoadMore call until the next reset; while it is set, no further onLoadMore is
     * sent.
     */
    private boolean loadingMore;

    /**
     * Only a full change or an insertion clears the flag. Removals, moves and range changes leave
     * it set, so a page that only edits rows does not re-enable loading.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            loadingMore = false;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            loadingMore = false;
        }
    };

    public PullRefreshLoadRecyclerView(Context context) {
        this(context, null);
    }

    public PullRefreshLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only scrolls that move further down the list are checked. Upward scrolls, and
                // layout passes that report dy 0, never trigger loading.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes reset the flag.
        RecyclerView.Adapter old = recyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        loadingMore = false;
        recyclerView.setAdapter(adapter);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void setLoadRefreshListener(OnLoadRefreshListener listener) {
        this.loadRefreshListener = listener;
    }

    private void checkLoadMore() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Nothing happens while a load is pending, or with no listener, no adapter or an empty
        // list. It also does nothing when the layout manager is not a LinearLayoutManager or a
        // subclass of it.
        if (loadingMore || loadRefreshListener == null || adapter == null || adapter.getItemCount() == 0
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Example: with 20 items the last index is 19, so the call fires once row 19 is at least
        // partly visible.
        if (manager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            loadingMore = true;
            // No footer is created here, so the listener always receives null.
            loadRefreshListener.onLoadMore(this, null);
        }
    }
}
