/*
 * Binds multi-photo transfer rows using SharePhotosHolder, with a time header judged against the
 * previous item's send time. A tap sends a VIEW action when a listener is set and the send task is
 * a ChatEntry. Long presses are not handled in this class. It uses the same layout as
 * TransMultiPhotosDelegate but reports view type 96, so rows of the two delegates are kept in
 * separate holder pools.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.blizchat.R;

public class TransMultiPhotosAltDelegate extends AbstractItemBinder {
    /**
     * This listener receives VIEW taps and is also passed to each holder.
     */
    public ChatAction actionListener;

    @Override
    public void bindHolder(BaseViewHolder holder, Object data, int position) {
        bindMultiPhotosItem((SharePhotosHolder) holder, (ChatMessage) data, position);
    }

    @Override
    public void bindData(BaseViewHolder holder, Object data, int position) {
        rebindItem((SharePhotosHolder)holder,(ChatMessage)data, position);
    }

    @Override
    public  BaseViewHolder createHolder(){
        return newHolder();
    }

    @Override
    public void onClick(BaseViewHolder holder, Object data, int position) {
        // Casting the arguments picks the typed onClick overload below.
        onClick((SharePhotosHolder)holder, (ChatMessage)data, position);
    }

    public TransMultiPhotosAltDelegate(ChatAction listener) {
        actionListener = listener;
    }

    public void bindMultiPhotosItem(final SharePhotosHolder holder, final ChatMessage message, final int position){
        long lastSendTime = 0;
        // Position 0 compares with 0, and position n compares with items[n - 1]'s send time.
        if (position > 0) {
            final ChatMessage lastMessage = items.get(position - 1);
            lastSendTime = lastMessage.getSendTime();
        }
        String showTime = SizeFormatter.formatMessageTime(message.getSendTime(), lastSendTime);
        // The header is hidden when the formatted time is empty and shown otherwise.
        if (TextUtils.isEmpty(showTime)) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setText(showTime);
            holder.timeView.setVisibility(View.VISIBLE);
        }
        // Only the send task goes to the holder.
        holder.bind(message.getSendTask(), position);
    }

    public void onClick(final SharePhotosHolder holder, final ChatMessage message, final int position) {
        // With no listener, or a task that is not a ChatEntry, the tap is ignored.
        if (actionListener != null && message.getSendTask() instanceof ChatEntry) {
            actionListener.onAction(ChatAction.ChatActionType.VIEW, (ChatEntry) message.getSendTask());
            return;
        }
    }

    public SharePhotosHolder newHolder() {
        // The parent is null during inflation, so the layout params are set explicitly afterwards.
        View itemView = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        SharePhotosHolder holder = new SharePhotosHolder(itemView);
        holder.setActionListener(actionListener);
        return holder;
    }

    @Override
    public int getViewType() {
        return 96;
    }

    /**
     * bindData ends here, and the empty body leaves the views as they are.
     */
    public void rebindItem(final SharePhotosHolder holder, final ChatMessage message, final int position){
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_session_trans_multi_photos_item;
    }
}
