/*
 * Adapter for a large-file list with load-more support, showing each non-null item in a
 * LargeFileViewHolder. Header and footer holders come unchanged from the base class, and the
 * load-more slot reuses the footer holder.
 */
package app.share;

import android.view.ViewGroup;

import java.util.List;

public class LargeFileAdapter
        extends LoadMoreAdapter<MediaItem2> {
    @Override
    public ItemViewHolder createLoadMoreHolder(ViewGroup parent, int type) {
        return createFooterHolder(parent, type);
    }

    LargeFileAdapter(List<MediaItem2> data) {
        setItems(data);
    }
    
    public void replaceItems(List<MediaItem2> data) {
        updateItems(data, true);
    }
    
    @Override
    public int getItemType(int position) {
        // A null item gets type -1. createItemHolder turns that, like any type other than 257,
        // into an EmptyCardHolder.
        MediaItem2 item = getItem(position);
        if (item == null) {
            return -1;
        }
        return 257;
    }
    
    @Override
    public ItemViewHolder<MediaItem2> createItemHolder(ViewGroup parent, int type) {
        if (type != 257) {
            return new EmptyCardHolder<>(parent);
        }
        return new LargeFileViewHolder(parent);
    }
    
    @Override
    public ItemViewHolder createHeaderHolder(ViewGroup parent, int type) {
        return super.createHeaderHolder(parent, type);
    }
    
    @Override
    public FooterHolder createFooterHolder(ViewGroup parent, int type) {
        return super.createFooterHolder(parent, type);
    }
    
    @Override
    protected void bindItemHolder(ItemViewHolder<MediaItem2> holder, int position) {
        super.bindItemHolder(holder, position);

        // The holder gets the item after the base binding runs; LargeFileViewHolder's bindData
        // casts it to MediaItem2.
        holder.bindData(getItem(position));
    }
}
