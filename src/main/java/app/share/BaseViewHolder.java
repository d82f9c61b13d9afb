package app.share;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Recycler row holder that caches the views it looks up by id, so binding a recycled row repeats
 * no findViewById walk.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final java.util.List<Integer> childClickIds = new java.util.ArrayList<>();
    private View.OnClickListener childClickListener;

    /**
     * The row's root view, the same view as itemView.
     */
    public final View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    /**
     * The adapter recycled this row; rows release what they loaded.
     */
    public void onViewRecycled() {
    }

    /**
     * Row hooks the adapter calls when it recycles the row and when the row leaves the window;
     * nothing by default (post rows release their media here).
     */
    public void onRecycled() {
    }

    public void onDetached() {
    }

    /**
     * The view with this id inside the row, or null when the layout has none.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }

    public <T extends View> T findView(int viewId) {
        return getView(viewId);
    }

    public <T extends View> T findViewById(int viewId) {
        return getView(viewId);
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setText(int viewId, int textRes) {
        TextView view = getView(viewId);
        view.setText(textRes);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageRes) {
        ImageView view = getView(viewId);
        view.setImageResource(imageRes);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        View view = getView(viewId);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return this;
    }

    /**
     * Marks a child view whose taps the adapter reports to its item action listener, apart from
     * taps on the row.
     */
    public BaseViewHolder addChildClickListener(int viewId) {
        if (!childClickIds.contains(viewId)) {
            childClickIds.add(viewId);
        }
        View child = getView(viewId);
        if (child != null && childClickListener != null) {
            child.setOnClickListener(childClickListener);
        }
        return this;
    }

    public BaseViewHolder addChildClickView(int viewId) {
        return addChildClickListener(viewId);
    }

    /**
     * Set by the adapter: receives the taps on every child view marked so far or later.
     */
    public void setChildClickListener(View.OnClickListener listener) {
        this.childClickListener = listener;
        for (int viewId : childClickIds) {
            View child = getView(viewId);
            if (child != null) {
                child.setOnClickListener(listener);
            }
        }
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
