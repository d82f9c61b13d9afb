/*
 * A RecyclerView that ensures its layout manager implements
 * OverScrollHelper.OverScrollLayoutManager. Plain grid or linear managers are swapped for the
 * overscroll versions, and any other type is rejected. The scrollbar offset and range are then
 * corrected by the manager's reported overscroll offset.
 */
package com.talnero.uikit.widget.recyclerview.overscroll;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import app.share.OverScrollHelper;

public class OverScrollRecyclerView extends RecyclerView {

    public OverScrollRecyclerView(Context context) {
        super(context);
    }

    public OverScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 自定义LayoutMangager需要实现 {@link OverScrollHelper.OverScrollLayoutManager} 否则会产生异常。
     */
    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // Null and already-capable managers are installed unchanged, with no wrapping.
        if (layoutManager == null || layoutManager instanceof OverScrollHelper.OverScrollLayoutManager) {
            super.setLayoutManager(layoutManager);
            return;
        }
        RecyclerView.LayoutManager outLayoutManger = layoutManager;
        // The grid check must come first, because GridLayoutManager extends LinearLayoutManager
        // and would otherwise be replaced by a linear manager.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The replacement receives three values, passed in the constructor's spanCount,
            // orientation, reverseLayout order, and then the span size lookup.
            OverScrollGridManager overScrollGridManager = new OverScrollGridManager(this, gridLayoutManager.getSpanCount(), gridLayoutManager.getOrientation(), gridLayoutManager.getReverseLayout());
            // Carries over per-item span sizes, but other settings of the passed manager are not
            // copied to the replacement.
            overScrollGridManager.setSpanSizeLookup(gridLayoutManager.getSpanSizeLookup());
            outLayoutManger = overScrollGridManager;
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            outLayoutManger = new OverScrollLinearLayoutManager(this, linearLayoutManager.getOrientation(), linearLayoutManager.getReverseLayout());
        } else {
            // Any other manager type fails here, before anything is installed.
            throw new IllegalArgumentException("LayoutManager " + layoutManager + " should be subclass of: " + OverScrollHelper.OverScrollLayoutManager.class.getName());
        }
        super.setLayoutManager(outLayoutManger);
    }


    @Override
    public int computeVerticalScrollOffset() {
        int heightOffset = 0;
        if (getLayoutManager() instanceof OverScrollHelper.OverScrollLayoutManager) {
            heightOffset = ((OverScrollHelper.OverScrollLayoutManager) getLayoutManager()).getViewHeight();
        }
        // A positive offset leaves the scroll offset unchanged. Otherwise the offset is
        // subtracted, so an offset of -40 with a base value of 100 gives 140.
        if (heightOffset > 0) {
            return super.computeVerticalScrollOffset();
        } else {
            return super.computeVerticalScrollOffset() - heightOffset;
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        int heightOffset = 0;
        if (getLayoutManager() instanceof OverScrollHelper.OverScrollLayoutManager) {
            heightOffset = ((OverScrollHelper.OverScrollLayoutManager) getLayoutManager()).getViewHeight();
        }
        // The range grows by the offset's size in either direction. For example, an offset of 30
        // or -30 on a range of 1000 gives 1030.
        return super.computeVerticalScrollRange() + Math.abs(heightOffset);
    }


}
