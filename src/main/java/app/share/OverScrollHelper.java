/*
 * Tracks a vertical over-scroll offset for a RecyclerView and shows it by giving every child the
 * same translationY. A layout manager implementing OverScrollLayoutManager passes its scroll
 * deltas to dragBy. dragBy first shrinks an existing offset; otherwise it lets the layout manager
 * scroll and turns the unconsumed remainder into offset, damped while settling and halved while
 * dragging. When scrolling goes idle, or stopOffset changes outside a drag, settle smooth-scrolls
 * by the offset beyond stopOffset. After each adapter data change the offset is applied again, so
 * children laid out afresh get it too.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

/**
 * Applies an over-scroll offset to a RecyclerView by translating its children.
 */
public class OverScrollHelper {
    private RecyclerView recyclerView;
    private int maxOffset = 40;// 拖动阻尼计算用的最大偏移，构造时按屏幕密度换算
    private RecyclerView.Adapter lastAdapter;
    /**
     * Current translation in pixels on every child; positive moves content down, negative moves it
     * up.
     */
    private int offset = 0;
    private int stopOffset = 0; // 到达该停止的offset
    /**
     * Time in milliseconds when the current settling overshoot began, 0 when none; settle resets
     * it.
     */
    private long touchStartTime;
    // Use to lock offset value when adapter data change
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Re-apply the current offset after the next layout
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    setOffset(offset);
                }
            });
        }
    };

    public OverScrollHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The 40 dp default becomes pixels here, e.g. 80 px at density 2.0.
        this.maxOffset = (int) (this.maxOffset * recyclerView.getContext().getResources()
                .getDisplayMetrics().density);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    settle();
                }
            }
        });
    }

    /**
     * Always returns rawDy, so the whole distance is reported as consumed.
     */
    public int dragBy(final OverScrollLayoutManager layoutManager, int rawDy, final RecyclerView.Recycler
            recycler, RecyclerView.State state) {

        // An existing offset is used up before the list scrolls. For example, offset 30 and rawDy
        // 50 give -20, which is clamped to 0, and all 50 are reported consumed.
        if (getOffset() > 0 && rawDy > 0) {
            // Scroll down when offset>0
            int tmpOffset = getOffset() - rawDy;
            if (tmpOffset < 0) {
                tmpOffset = 0;
            }
            setOffset(tmpOffset);
            return rawDy;
        }

        if (getOffset() < 0 && rawDy < 0) {
            // Scroll up when offset<0
            int tmpOffset = getOffset() - rawDy;
            if (tmpOffset > 0) {
                tmpOffset = 0;
            }
            setOffset(tmpOffset);
            return rawDy;
        }

        // The layout manager returns what it actually scrolled; the remainder overDy is the
        // overshoot past an edge.
        int innerDy = layoutManager.scrollBy(rawDy, recycler, state);
        int overDy = rawDy - innerDy;

        if (overDy != 0) {


            // Negative overshoot pulls past the top, and while offset is below stopOffset it
            // applies undamped: stopOffset 100, offset 40, overDy -10 gives offset 50.
            if (overDy < 0 && offset < stopOffset) {
                offsetBy(-overDy);
                return rawDy;
            }
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                // If scrolling by settling

                if (touchStartTime <= 0) {
                    touchStartTime = System.currentTimeMillis();
                }

                // Calculate damping factor from the current offset and the elapsed time
                float draggingFactor = ((maxOffset - Math.abs(getOffset())) / (float) maxOffset
                        + (1L - (System.currentTimeMillis() - touchStartTime) / 180.0F) * 2.0F) / 3.0F;
                draggingFactor = draggingFactor * draggingFactor * draggingFactor;
                if (draggingFactor <= 0.05F) {
                    draggingFactor = 0;
                }
                overDy = (int) (overDy * draggingFactor);


                // A damped overshoot of zero ends the fling overshoot: settle scrolls back and
                // clears touchStartTime.
                if (Math.abs(overDy) <= 0) {
                    settle();
                } else {
                    offsetBy(-overDy);
                }

            } else if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                // While the finger drags, overshoot moves the offset at half rate: 20 px gives 10
                // px, and integer division turns 1 px into 0.
                offsetBy(-overDy / 2);
            }
        } else {
            // The layout manager consumed the whole delta, so any leftover offset is dropped at
            // once.
            setOffset(0);
        }
        return rawDy;
    }

    public void setStopOffset(int stopOffset) {
        this.stopOffset = stopOffset;
        // During a drag the new stop is only stored; settle runs when the scroll state next
        // becomes idle.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
            settle();
        }
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        if (recyclerView != null) {
            // Registers the data observer on the current adapter, so adapter changes are tracked
            // from the first offset set onward.
            syncAdapter();
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                recyclerView.getChildAt(i).setTranslationY(offset);
            }
        }
    }

    public void offsetBy(int offset) {
        setOffset(this.offset + offset);
    }

    /**
     * Scrolls by the part of the offset beyond stopOffset: offset 150 and stop 100 give 50, offset
     * 60 and stop 100 give 0, and a stop of 0 scrolls by the whole offset.
     */
    private void settle() {
        int settledOffset = this.offset;
        if (this.offset != 0 && this.stopOffset != 0) {
            if (settledOffset - stopOffset < 0) {
                settledOffset = 0;
            } else {
                settledOffset = settledOffset - stopOffset;
            }
        }
        recyclerView.smoothScrollBy(0, settledOffset);
        touchStartTime = 0;
    }

    private void syncAdapter() {
        if (recyclerView == null) {
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // Moves the observer to a new adapter, so only the adapter currently set is observed.
        if (adapter != lastAdapter) {
            if (lastAdapter != null) {
                lastAdapter.unregisterAdapterDataObserver(adapterDataObserver);
            }

            if (adapter != null) {
                adapter.registerAdapterDataObserver(adapterDataObserver);
            }

            lastAdapter = adapter;
        }
    }

    /**
     * If you use this helper, make sure your LayoutManager should implements this interface
     */
    public interface OverScrollLayoutManager {
        /**
         * Returns the distance actually scrolled; dragBy treats the rest of dy as overshoot.
         */
        int scrollBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state);

        int getViewHeight();

        void setOffsetTop(int offset);
    }


}
