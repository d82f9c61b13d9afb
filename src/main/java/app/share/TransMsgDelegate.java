/*
 * Binds shared-message transfer rows. bindMsgItem shows a time header, judged against the previous
 * item's send time, and hands the message's send task to ShareMsgHolder. A tap on a row whose task
 * is a ChatEntry sends a VIEW action. A long press sends a DELETE action at the row centre before
 * the base long-click handling runs. Holders are inflated full width and get the same ChatAction
 * listener.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.blizchat.R;

public class TransMsgDelegate extends AbstractItemBinder {
    /**
     * Shared with each holder through setActionListener in newHolder.
     */
    public ChatAction actionListener;

    @Override
    public void bindHolder(BaseViewHolder holder, Object data, int position) {
        bindMsgItem((ShareMsgHolder) holder, (ChatMessage) data, position);
    }

    @Override
    public boolean onItemLongClick(BaseViewHolder holder, Object data, int position) {
        // The cast passes the typed arguments to onLongClickItem below.
        return onLongClickItem((ShareMsgHolder)holder,(ChatMessage)data, position);
    }

    @Override
    public void bindData(BaseViewHolder holder, Object data, int position) {
        rebindItem((ShareMsgHolder)holder,(ChatMessage)data, position);
    }

    @Override
    public  BaseViewHolder createHolder(){
        return newHolder();
    }

    @Override
    public void onClick(BaseViewHolder holder, Object data, int position) {
        onClick((ShareMsgHolder)holder, (ChatMessage)data, position);
    }

    public TransMsgDelegate(ChatAction listener) {
        actionListener = listener;
    }

    public void bindMsgItem(final ShareMsgHolder holder, final ChatMessage message, final int position){
        long lastSendTime = 0;
        // Row 0 uses 0 as the previous send time, and any later row uses the send time of the item
        // just above it.
        if (position > 0) {
            final ChatMessage lastMessage = items.get(position - 1);
            lastSendTime = lastMessage.getSendTime();
        }
        String showTime = SizeFormatter.formatMessageTime(message.getSendTime(), lastSendTime);
        // An empty formatted time hides the header, and any other value is shown.
        if (TextUtils.isEmpty(showTime)) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setText(showTime);
            holder.timeView.setVisibility(View.VISIBLE);
        }
        // The holder draws from the send task alone.
        holder.bind(message.getSendTask(), position);
    }

    public void onClick(final ShareMsgHolder holder, final ChatMessage message, final int position) {
        // Taps do nothing unless a listener is set and the task is a ChatEntry.
        if (actionListener != null && message.getSendTask() instanceof ChatEntry) {
            actionListener.onAction(ChatAction.ChatActionType.VIEW, (ChatEntry) message.getSendTask());
            return;
        }
    }

    public boolean onLongClickItem(ShareMsgHolder holder, ChatMessage message, int position) {
        int[] location = new int[2];
        holder.itemView.getLocationOnScreen(location);
        // Centre example: a row at (0, 400) measuring 1080×200 reports (540, 500).
        actionListener.onMessageAction(ChatAction.ChatActionType.DELETE, message, location[0] + holder.itemView.getWidth() / 2,
                location[1] + holder.itemView.getHeight() / 2);
        return super.onItemLongClick(holder, message, position);
    }

    public ShareMsgHolder newHolder() {
        // A null parent means no XML layout params, so full width and wrapped height are set
        // below.
        View itemView = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        ShareMsgHolder holder = new ShareMsgHolder(itemView);
        holder.setActionListener(actionListener);
        return holder;
    }

    @Override
    public int getViewType() {
        return 90;
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_session_trans_msg_item;
    }

    /**
     * This is the target of bindData, and its empty body leaves the row unchanged.
     */
    public void rebindItem(final ShareMsgHolder holder, final ChatMessage message, final int position){
    }
}
