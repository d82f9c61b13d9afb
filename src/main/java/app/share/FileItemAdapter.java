/*
 * Item binder for view type 1 that shows a chat message with file data in group_file_item_layout.
 * createHolder inflates a full-width row wrapped in FileItemHolder. bindHolder looks up the row's
 * views and binds the message, updateHolder only refreshes transfer progress, and clicks pass the
 * message to the ItemListener.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class FileItemAdapter extends UpdatableItemBinder {
    private RequestManager requestManager;

    private ItemListener listener;

    /**
     * constructor
     */
    public FileItemAdapter(RequestManager requestManager, ItemListener listener) {
        this.requestManager = requestManager;
        this.listener = listener;
    }

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        // The casts are unchecked: items routed to this binder must be ChatMessage and holders
        // FileItemHolder, or a ClassCastException follows.
        bindItem((FileItemHolder) holder, (ChatMessage) item, position);
    }

    @Override
    public void updateHolder(BaseViewHolder holder, Object item, int position) {
        // A partial update leaves the bound text and icon alone and only recomputes download state
        // and progress.
        updateItem((FileItemHolder) holder, (ChatMessage) item, position);
    }

    @Override
    public void onClick(BaseViewHolder holder, Object item, int position) {
        onClick((FileItemHolder) holder, (ChatMessage) item, position);
    }

    /**
     * onClick hook
     */
    public void onClick(FileItemHolder holder, ChatMessage item, int position) {
        listener.onItemClick(item);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * bind item
     */
    public void bindItem(FileItemHolder holder, ChatMessage item, int position) {
        // Views are looked up again on every bind before the message is bound, because bind writes
        // into them.
        holder.findViews(holder);
        holder.bind(item, requestManager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_file_item_layout;
    }

    /**
     * create holder
     */
    public FileItemHolder createHolder() {
        // context comes from the base binder; inflating without a parent means layout params must
        // be set by hand, here full width and wrap-content height.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FileItemHolder(view);
    }

    public void updateItem(FileItemHolder holder, ChatMessage chatMessage, int position) {
        holder.refreshProgress(chatMessage);
    }
}
