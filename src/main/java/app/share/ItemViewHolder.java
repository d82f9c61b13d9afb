package app.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder of a {@link HeaderFooterAdapter}: the row is inflated from a layout into the list,
 * keeps the data last bound to it, and reports taps to the list's item event listener.
 */
public class ItemViewHolder<T> extends RecyclerView.ViewHolder {
    private T data;
    private OnItemEventListener<T> listener;

    public ItemViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    ItemViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public void bindData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public OnItemEventListener<T> getListener() {
        return listener;
    }

    public void setListener(OnItemEventListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The row left the screen for reuse. Nothing by default.
     */
    public void onRecycle() {
    }
}
