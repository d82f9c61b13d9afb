/*
 * A linear layout manager that sends vertical scroll deltas to an OverScrollHelper tied to the
 * owning RecyclerView. The helper's dragBy receives this manager and the delta. scrollBy gives the
 * base LinearLayoutManager movement. The offset getter and setter forward to the helper, matching
 * the grid variant.
 */
package com.talnero.uikit.widget.recyclerview.overscroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.share.OverScrollHelper;

public class OverScrollLinearLayoutManager extends LinearLayoutManager implements OverScrollHelper.OverScrollLayoutManager {

    private OverScrollHelper overScrollHelper;


    /**
     * Takes LinearLayoutManager's defaults of vertical orientation and no reverse layout.
     */
    public OverScrollLinearLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        overScrollHelper = new OverScrollHelper(recyclerView);
    }

    public OverScrollLinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);
        overScrollHelper = new OverScrollHelper(recyclerView);
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The parameter named dx is the vertical delta, and the value returned by dragBy becomes
        // the consumed distance.
        return overScrollHelper.dragBy(this, dx, recycler, state);
    }

    /**
     * Uses super.scrollVerticallyBy, not scrollVerticallyBy, so the base movement is reached
     * without re-entering the helper.
     */
    @Override
    public int scrollBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.scrollVerticallyBy(dx, recycler, state);
    }

    @Override
    public int getViewHeight() {
        // Reports the helper's offset, which OverScrollRecyclerView reads to adjust its scrollbar
        // values.
        return overScrollHelper.getOffset();
    }

    @Override
    public void setOffsetTop(int top) {
        overScrollHelper.setStopOffset(top);
    }
}
