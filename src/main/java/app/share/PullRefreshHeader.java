/*
 * Header view for the pull-refresh end of a PullRefreshLoadRecyclerView, holding a LoadState2
 * whose changes an optional listener can veto or observe. After each accepted change, setState
 * asks TaskRunner to pass a lock offset to the layout manager's setOffsetTop. That offset is the
 * header's measured height while loading or ready and 0 otherwise, and it is applied 200 ms late
 * after finish or failure. When autoRefreshFlag is set and the adapter is empty at layout time,
 * the header moves itself into loading. Binding places the header above the list, or centers it
 * when auto refresh is on.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.talnero.uikit.widget.recyclerview.PullRefreshLoadRecyclerView;

public abstract class PullRefreshHeader extends PullRefreshViewBase {

    public interface PullRefreshStateListener {
        boolean onStateChanging(PullRefreshHeader header, LoadState2 newState, LoadState2 oldState);

        void onStateEntered(PullRefreshHeader header, LoadState2 state);
    }

    private PullRefreshStateListener stateListener;

    /**
     * Null until the first accepted setState.
     */
    private LoadState2 state;

    private boolean autoRefreshFlag;

    private RecyclerView.OnScrollListener scrollListener;

    private RecyclerView.AdapterDataObserver adapterObserver;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout with an empty adapter tries an auto refresh. triggerAutoRefresh acts only
        // from STATE_NORMAL with the flag set, so later layouts during loading do not fire it
        // again.
        if (recyclerView != null && recyclerView.getRecyclerView() != null) {
            RecyclerView.Adapter adapter = recyclerView.getRecyclerView().getAdapter();
            if (adapter != null && adapter.getItemCount() == 0) {
                triggerAutoRefresh();
            }
        }
    }

    @Override
    public synchronized void setState(LoadState2 state) {
        // STATE_NORMAL passes even when it is already current, so a reset reruns the callbacks and
        // locks the offset at 0 again.
        if (this.state == state && state != LoadState2.STATE_NORMAL) {
            return;
        }

        if (this.stateListener != null &&
                this.stateListener.onStateChanging(this, state, this.state)) {
            return;
        }

        LoadState2 oldState = this.state;

        this.state = state;

        // Taken before the callbacks run: a 120 px header keeps content locked 120 px down while
        // loading or ready.
        final int lockOffset = (state == LoadState2.STATE_LOADING || state == LoadState2
                .STATE_READY) ? getMeasuredHeight() : 0;

        onStateChanged(state, oldState);

        if (this.stateListener != null) {
            this.stateListener.onStateEntered(this, state);
        }

        int delay = 0;
        // After finish or failure, the current lock holds 200 ms longer before the new offset of 0
        // is applied.
        if (state == LoadState2.STATE_LOAD_FINISH || state == LoadState2.STATE_LOAD_FAIL) {
            delay = 200;
        }

        TaskRunner.execute(new TaskRunner.Callback() {

            @Override
            public void callback(Exception e) {
                setLockOverScrollTop(lockOffset);
            }
        }, 0, delay);
    }

    public LoadState2 getState() {
        return this.state;
    }

    @Override
    public void bindRecyclerView(final PullRefreshLoadRecyclerView loadRecyclerView) {
        super.bindRecyclerView(loadRecyclerView);

        // Removing first means a repeated bind cannot add the same listener twice.
        loadRecyclerView.getRecyclerView().removeOnScrollListener(scrollListener);
        if (scrollListener != null) {
            loadRecyclerView.getRecyclerView().addOnScrollListener(scrollListener);
        }

        loadRecyclerView.getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                                           ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loadRecyclerView.getRecyclerView().getViewTreeObserver().removeGlobalOnLayoutListener
                        (this);
                // A 100 px header sits at -100, hidden above the list; with auto refresh in an 800
                // px list it is centered at 350.
                if (!autoRefreshFlag) {
                    setTranslationY(-getMeasuredHeight());
                } else {
                    setTranslationY((loadRecyclerView.getHeight() - getMeasuredHeight()) / 2);
                }
            }
        });

    }

    public void removeScrollListener() {
        if (recyclerView != null && recyclerView.getRecyclerView() != null) {
            recyclerView.getRecyclerView().removeOnScrollListener(scrollListener);
        }
    }

    protected abstract void onStateChanged(LoadState2 state, LoadState2 oldState);

    public void setStateListener(PullRefreshStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setAutoRefreshFlag(boolean flag) {
        autoRefreshFlag = flag;
    }

    /**
     * Drops the adapter observer, enters loading and shows the header at the top, then asks for
     * layout on the next posted frame.
     */
    private void triggerAutoRefresh() {
        if (state == LoadState2.STATE_NORMAL && autoRefreshFlag) {
            removeAdapterObserver();
            setState(LoadState2.STATE_LOADING);
            setTranslationY(0);
            this.post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void setLockOverScrollTop(int offset) {
        // The bound list's layout manager must implement OverScrollLayoutManager, or this cast
        // throws ClassCastException.
        OverScrollHelper.OverScrollLayoutManager layoutManager = (OverScrollHelper
                .OverScrollLayoutManager) recyclerView
                .getRecyclerView().getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setOffsetTop(offset);
        }
    }

    private void removeAdapterObserver() {
        // Exceptions from unregistering are caught and not propagated.
        try {
            if (recyclerView != null && recyclerView.getRecyclerView() != null && recyclerView
                    .getRecyclerView()
                    .getAdapter() != null) {
                recyclerView.getRecyclerView().getAdapter().unregisterAdapterDataObserver(adapterObserver);
            }
        } catch (Exception ignored) {

        }

    }
}
