/*
 * Footer view that holds a LoadState2 for the load-more end of a PullRefreshLoadRecyclerView and
 * runs every real change through the same sequence. setState skips repeats, lets an optional
 * LoadMoreStateListener veto the change, stores it, calls the subclass hook onStateChanged and
 * then reports onStateEntered. bindRecyclerView stores the list through the base class and
 * re-attaches the scroll listener when one is set, and removeScrollListener detaches it again.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.talnero.uikit.widget.recyclerview.PullRefreshLoadRecyclerView;

public abstract class LoadMoreFooterBase extends PullRefreshViewBase {

    /**
     * Callbacks around each transition: onStateChanging returning true cancels the change before
     * any field is touched, and onStateEntered runs only after the subclass has handled the new
     * state.
     */
    public interface LoadMoreStateListener {
        boolean onStateChanging(LoadMoreFooterBase footer, LoadState2 newState, LoadState2 oldState);

        void onStateEntered(LoadMoreFooterBase footer, LoadState2 state);
    }

    private LoadMoreStateListener stateListener;

    /**
     * Null until the first accepted setState, so getState returns null before then.
     */
    private LoadState2 state;

    private boolean needsLayout;

    private boolean autoLoadWhenScroll;

    private RecyclerView.OnScrollListener scrollListener;

    @Override
    public void setState(LoadState2 state) {
        // Repeating the current state does nothing, so neither the subclass nor the listener sees
        // a transition.
        if (this.state == state) {
            return;
        }

        // A true answer vetoes the change, leaving state, needsLayout and both callbacks
        // untouched.
        if (this.stateListener != null &&
                this.stateListener.onStateChanging(this, state, this.state)) {
            return;
        }

        LoadState2 oldState = this.state;

        this.state = state;
        this.needsLayout = true;

        // The subclass updates its view first, so the listener's onStateEntered sees it already in
        // the new state.
        onStateChanged(state, oldState);

        if (this.stateListener != null) {
            this.stateListener.onStateEntered(this, state);
        }

    }

    public LoadState2 getState() {
        return this.state;
    }

    @Override
    public void bindRecyclerView(final PullRefreshLoadRecyclerView loadRecyclerView) {
        super.bindRecyclerView(loadRecyclerView);

        // Removing before adding keeps the same listener from being registered twice when this is
        // bound again to the same RecyclerView.
        if (scrollListener != null) {
            loadRecyclerView.getRecyclerView().removeOnScrollListener(scrollListener);
            loadRecyclerView.getRecyclerView().addOnScrollListener(scrollListener);
        }

        // One-shot layout listener that unregisters itself on the first global layout pass after
        // binding.
        loadRecyclerView.getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                                           ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loadRecyclerView.getRecyclerView().getViewTreeObserver().removeGlobalOnLayoutListener
                        (this);
            }
        });
    }

    /**
     * Acts on the list from the last bindRecyclerView and does nothing before binding.
     */
    public void removeScrollListener() {
        if (recyclerView != null && recyclerView.getRecyclerView() != null) {
            recyclerView.getRecyclerView().removeOnScrollListener(scrollListener);
        }
    }


    protected abstract void onStateChanged(LoadState2 state, LoadState2 oldState);

    public void setStateListener(LoadMoreStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Also sets needsLayout, the same flag setState sets on each accepted change.
     */
    public void setIsAutoLoadWhenScroll(boolean autoLoadWhenScroll) {
        this.autoLoadWhenScroll = autoLoadWhenScroll;
        this.needsLayout = true;
    }
}
