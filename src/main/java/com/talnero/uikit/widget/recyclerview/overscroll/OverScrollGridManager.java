/*
 * A grid layout manager whose vertical scrolling goes through an OverScrollHelper built on the
 * owning RecyclerView. scrollVerticallyBy hands each delta to the helper's dragBy along with this
 * manager. scrollBy exposes the plain base-class movement to the helper. getViewHeight and
 * setOffsetTop forward to the helper's offset state.
 */
package com.talnero.uikit.widget.recyclerview.overscroll;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.share.OverScrollHelper;

public class OverScrollGridManager extends GridLayoutManager implements OverScrollHelper.OverScrollLayoutManager {

    private OverScrollHelper overScrollHelper;

    public OverScrollGridManager(RecyclerView recyclerView, int spanCount, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), spanCount, orientation, reverseLayout);
        // Each manager owns its own helper, bound to the view passed in, so the manager should be
        // attached to that same view.
        overScrollHelper = new OverScrollHelper(recyclerView);
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The return value is taken by RecyclerView as the pixels consumed, so overscroll handling
        // depends on what dragBy reports.
        return overScrollHelper.dragBy(this, dx, recycler, state);
    }

    /**
     * Calls super.scrollVerticallyBy rather than scrollVerticallyBy, so this reaches the base class
     * without looping back through the helper.
     */
    @Override
    public int scrollBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.scrollVerticallyBy(dx, recycler, state);
    }

    @Override
    public int getViewHeight() {
        // Despite the name, this returns the helper's current offset, not a measured height.
        return overScrollHelper.getOffset();
    }

    @Override
    public void setOffsetTop(int top) {
        overScrollHelper.setStopOffset(top);
    }
}
