/*
 * Handles rows the same way as the type-1 file binder but is registered as view type 2. bindItem
 * looks up the row's views and binds the message through FileItemHolder, and updateItem only
 * refreshes progress.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

/**
 * Binder for item type 2. It inflates group_file_item_layout, binds it with FileItemHolder and
 * forwards clicks to the listener.
 */
public class GroupFileAdapter extends UpdatableItemBinder {
    private RequestManager requestManager;

    private ItemListener listener;

    /**
     * constructor
     */
    public GroupFileAdapter(RequestManager requestManager, ItemListener listener) {
        this.requestManager = requestManager;
        this.listener = listener;
    }

    /**
     * onClick hook
     */
    public void onClick(FileItemHolder holder, ChatMessage item, int position) {
        listener.onItemClick(item);
    }

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        // The casts are unchecked, so items routed to type 2 must be ChatMessage and holders
        // FileItemHolder, or a ClassCastException follows.
        bindItem((FileItemHolder) holder, (ChatMessage) item, position);
    }

    @Override
    public void updateHolder(BaseViewHolder holder, Object item, int position) {
        // A partial update recomputes only the download state and progress, leaving the name, info
        // line and icon as bound.
        updateItem((FileItemHolder) holder, (ChatMessage) item, position);
    }

    @Override
    public void onClick(BaseViewHolder holder, Object item, int position) {
        onClick((FileItemHolder) holder, (ChatMessage) item, position);
    }

    /**
     * bind item
     */
    public void bindItem(FileItemHolder holder, ChatMessage item, int position) {
        // Views are looked up again on every bind, since bind writes into them and sets the
        // download button's click handler.
        holder.findViews(holder);
        holder.bind(item, requestManager);
    }

    @Override
    public int getViewType() {
        return 2;
    }


    @Override
    public int getLayoutId() {
        return R.layout.group_file_item_layout;
    }

    /**
     * create holder
     */
    public FileItemHolder createHolder() {
        // Inflated without a parent, so the RecyclerView layout params are set here to full width
        // and wrap-content height.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FileItemHolder(view);
    }

    public void updateItem(FileItemHolder holder, ChatMessage chatMessage, int position) {
        // Delegates to the holder, which works out the state in the background and drops the
        // result if the row has been rebound meanwhile.
        holder.refreshProgress(chatMessage);
    }
}
