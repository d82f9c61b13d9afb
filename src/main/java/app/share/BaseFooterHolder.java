package app.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.RequestManager;

/**
 * Holder of a {@link ListItem} row (content grids, history, notices, favourites). The subclass
 * finds its views in {@link #initViews}, which runs from this constructor, and fills them in
 * {@link #bind}; item events go to the listeners the adapter sets.
 */
public abstract class BaseFooterHolder extends RecyclerView.ViewHolder {
    protected RequestManager imageLoader;
    protected ItemListener<ListItem> listener;
    protected DataSource<ListItem> dataSource;
    protected boolean editMode;

    public BaseFooterHolder(View itemView, RequestManager imageLoader) {
        super(itemView);
        this.imageLoader = imageLoader;
        initViews(itemView);
    }

    /**
     * Finds the row's views. Runs inside the constructor, before the subclass's own fields are
     * assigned.
     */
    public void initViews(View itemView) {
    }

    public abstract void bind(ListItem item, int position);

    /**
     * Partial rebind with the item sent as a change payload; a full bind by default.
     */
    public void update(ListItem item) {
        bind(item, getAdapterPosition());
    }

    /**
     * Lets go of what the row holds on to when its list goes away. Nothing by default.
     */
    public void recycle() {
    }

    public RequestManager getImageLoader() {
        return imageLoader;
    }

    public RequestManager getRequestManager() {
        return imageLoader;
    }

    public void setClickListener(ItemListener<ListItem> listener) {
        this.listener = listener;
    }

    public void setDataSource(DataSource<ListItem> dataSource) {
        this.dataSource = dataSource;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
