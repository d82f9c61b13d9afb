/*
 * Holds the backing list for a RecyclerView adapter. Bulk changes through clear, addAll and
 * setItems do not notify the adapter, which leaves notifying to the caller. removeItem and
 * updateItem notify only the single changed row. toAdapterPosition maps a list index to an adapter
 * position and here returns it unchanged.
 */
package app.share;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> items = new ArrayList<T>();
    private AdapterHelper helper;

    public AdapterHelper getHelper() {
        return helper;
    }

    public List<T> getItems() {
        // Read-only view of the backing list; any write through it throws.
        return Collections.unmodifiableList(items);
    }

    public void clear() {
        items.clear();
    }

    public <D extends T> void addAll(List<D> list) {
        items.addAll(list);
    }

    /**
     * With refresh true the list is replaced, otherwise the new items are appended. A null or
     * empty list with refresh true just empties it, so setItems(null, true) leaves zero items.
     */
    public <D extends T> void setItems(List<D> list, boolean refresh) {
        if (refresh) {
            clear();
        }
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
    }

    public void removeItem(int index) {
        int size = items.size();
        // Out-of-range indexes are ignored without notifying.
        if (index < 0 || index >= size) {
            return;
        }
        items.remove(index);
        notifyItemRemoved(toAdapterPosition(index));
    }

    public <D extends T> void updateItem(D item) {
        // The match is by equals, so the first equal element is replaced by the new instance; an
        // item with no match is ignored.
        int index = indexOf(item);
        if (index > -1) {
            items.set(index, item);
            notifyItemChanged(toAdapterPosition(index));
        }
    }

    public T getItem(int i) {
        // Returns null rather than throwing for an index outside 0..size-1.
        return i >= 0 && i < items.size() ? items.get(i) : null;
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int toAdapterPosition(int index) {
        return index;
    }
}
