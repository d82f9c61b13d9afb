package app.share;

import android.content.Context;

import com.meldalia.imt.widget.ninegrid.NineGridView;

import java.util.List;

/**
 * The cells of a {@link NineGridView} and what a tap on one does. When there are more images than
 * cells, the overflow count is shown on the last cell.
 */
public abstract class NineGridBaseAdapter {
    protected Context context;
    private final List<NineGridItem> items;
    private int overflowCount;

    public NineGridBaseAdapter(Context context, List<NineGridItem> items) {
        this.context = context;
        this.items = items;
    }

    public List<NineGridItem> getItems() {
        return items;
    }

    /**
     * Images that did not get a cell; 0 or less shows none.
     */
    public void setOverflowCount(int overflowCount) {
        this.overflowCount = overflowCount;
    }

    public int getOverflowCount() {
        return overflowCount;
    }

    /**
     * Called by the grid when cell index is tapped.
     */
    public void performClick(NineGridView view, int index) {
        onItemClick(context, view, index, items);
    }

    protected abstract void onItemClick(Context context, NineGridView view, int index, List<NineGridItem> items);
}
