/*
 * Binds single-photo transfer rows with SinglePhotoHolder. Each bind shows a time header judged
 * against the previous item's send time, then gives the message's send task to the holder. A tap
 * on a ChatEntry task opens the media list callback with that one photo. A long press reports
 * DELETE at the centre of the photo view rather than the whole row, then runs the base long-click
 * handling.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos Message ItemView
 */
public class TransSinglePhotoDelegate extends AbstractItemBinder {
    /**
     * This listener receives media-list and DELETE calls and is also set on each holder.
     */
    public ChatAction actionListener;

    @Override
    public void bindHolder(BaseViewHolder holder, Object data, int position) {
        bindSinglePhotoItem((SinglePhotoHolder) holder, (ChatMessage) data, position);
    }

    @Override
    public boolean onItemLongClick(BaseViewHolder holder, Object data, int position) {
        // Typed casts forward the call to onLongClickItem below.
        return onLongClickItem((SinglePhotoHolder)holder,(ChatMessage)data, position);
    }

    @Override
    public void bindData(BaseViewHolder holder, Object data, int position) {
        rebindItem((SinglePhotoHolder)holder,(ChatMessage)data, position);
    }

    @Override
    public  BaseViewHolder createHolder(){
        return newHolder();
    }

    @Override
    public void onClick(BaseViewHolder holder, Object data, int position) {
        onClick((SinglePhotoHolder)holder, (ChatMessage)data, position);
    }

    public TransSinglePhotoDelegate(ChatAction listener) {
        actionListener = listener;
    }

    public void bindSinglePhotoItem(final SinglePhotoHolder holder, final ChatMessage message, final int position){
        long lastSendTime = 0;
        // Row 0 passes 0, and row n passes the send time of items[n - 1].
        if (position > 0) {
            final ChatMessage lastMessage = items.get(position - 1);
            lastSendTime = lastMessage.getSendTime();
        }
        String showTime = SizeFormatter.formatMessageTime(message.getSendTime(), lastSendTime);
        // The header is hidden for an empty formatted time and shown otherwise.
        if (TextUtils.isEmpty(showTime)) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setText(showTime);
            holder.timeView.setVisibility(View.VISIBLE);
        }
        holder.bind(message.getSendTask(), position);
    }

    public void onClick(final SinglePhotoHolder holder, final ChatMessage message, final int position) {
        // Only a ChatEntry task with a listener set opens the viewer, and any other case is
        // ignored.
        if (actionListener != null && message.getSendTask() instanceof ChatEntry) {
            // The single photo is wrapped in a one-element list, so onMediaList always starts at
            // index 0.
            final List<MediaItem2> mediaItems = new ArrayList<>();
            // The task is cast to TransferItem here, so the send task must be a TransferItem as
            // well as a ChatEntry.
            mediaItems.add(((TransferItem) message.getSendTask()).getTask().getMediaItem());
            actionListener.onMediaList(mediaItems, 0);
            return;
        }
    }

    public boolean onLongClickItem(SinglePhotoHolder holder, ChatMessage message, int position) {
        int[] location = new int[2];
        // The centre is taken from imageView, not itemView: a photo at (100, 400) sized 600×300
        // reports (400, 550).
        holder.imageView.getLocationOnScreen(location);
        actionListener.onMessageAction(ChatAction.ChatActionType.DELETE, message, location[0] + holder.imageView.getWidth() / 2,
                location[1] + holder.imageView.getHeight() / 2);
        return super.onItemLongClick(holder, message, position);
    }

    public SinglePhotoHolder newHolder() {
        // Inflating with a null parent drops the root layout params, so full width and wrapped
        // height are set below.
        View itemView = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        SinglePhotoHolder holder = new SinglePhotoHolder(itemView);
        holder.setActionListener(actionListener);
        return holder;
    }

    @Override
    public int getViewType() {
        return 94;
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_session_trans_single_photo_item;
    }

    /**
     * bindData ends here, and the empty body leaves the row unchanged.
     */
    public void rebindItem(final SinglePhotoHolder holder, final ChatMessage message, final int position){
    }
}
