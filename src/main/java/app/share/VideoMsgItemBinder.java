/*
 * Binds video chat messages. VideoMsgItemBinder registers view type 3 with the chat_video_item
 * layout and builds VideoViewHolder rows. A full bind runs the base message bind, the transfer
 * progress ring, the duration label and the rounded thumbnail. bindData updates only the status
 * icon and the progress ring, so repeated transfer updates avoid reloading the image. Each holder
 * keeps the progress it has shown per message id, so the ring only moves forward.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.RoundProgressBar;

import java.util.HashMap;
import java.util.Map;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class VideoMsgItemBinder extends AbstractItemBinder<ChatMessage, VideoMsgItemBinder.VideoViewHolder> {
    protected RequestManager imageLoader;
    public FavoriteActionListener clickListener;

    public VideoMsgItemBinder(RequestManager imageLoader, FavoriteActionListener msgClickListener) {
        this.imageLoader = imageLoader;
        this.clickListener = msgClickListener;
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public void bindHolder(VideoViewHolder holder, ChatMessage item, int position) {
        // The holder receives the binder's whole item list before its bind runs.
        holder.setMessages(this.items);
        holder.bind(item, position);
    }

    @Override
    public VideoViewHolder createHolder() {
        // Inflated without a parent view.
        View itemView = View.inflate(context, getLayoutId(), null);
        return new VideoViewHolder(itemView, this.imageLoader, this.clickListener);
    }

    @Override
    public void bindData(VideoViewHolder holder, ChatMessage message, int position) {
        // Partial refresh: status icon and progress ring only, with no thumbnail or duration
        // reload.
        holder.bindPartial(message, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_video_item;
    }

    public class VideoViewHolder extends MessageViewHolder2 {
        /**
         * Highest progress shown per message id; it lives as long as this holder does.
         */
        private Map<Long, Integer> progressCache = new HashMap<>();
        private TextView durationText;
        private RoundProgressBar progressBar;
        private View loadingView;
        public VideoViewHolder(View itemView, RequestManager imageLoader, FavoriteActionListener msgClickListener) {
            super(itemView, imageLoader, msgClickListener);
            this.durationText = (TextView) findView(R.id.video_duration);
            this.progressBar = (RoundProgressBar) findView(R.id.roundProgress);
            this.loadingView = findView(R.id.msg_loading);
        }

        public void bindPartial(ChatMessage chatMessage, int position) {
            updateStatus(chatMessage);
            onStatusClick(chatMessage);
        }

        /**
         * Only drives the progress ring. It is visible while a transfer is active and below 100
         * percent, and hidden at 100 or above. When no transfer is active, it is hidden if the
         * transfer was stopped manually and shown in every other case.
         */
        public void onStatusClick(final ChatMessage message) {
            FileEntry file = message.getFileInfo();
            int progress2 = 0;
            boolean isTransmiting = message.getFileInfo().getTransStatus().isActive();
            if (isTransmiting) {
                int progress = 0;
                // A zero-length file keeps progress at 0 instead of dividing by zero; 512 bytes
                // done of 2048 gives 25.
                if (file.getLength() > 0) {
                    progress = (int) ((file.getProgress() * 100) / file.getLength());
                }
                Logger.d("VideoMsgViewHolder", "file bindProgressView: isTransmitting: String_True;progress : " + progress);
                if (progress >= 0 && progress < 100) {
                    this.progressBar.setVisibility(View.VISIBLE);
                    Integer integer = this.progressCache.get(message.getMessageId());
                    if (integer != null) {
                        progress2 = integer;
                    }
                    // Raising 0 to 1 lets a transfer that has just started pass the check below
                    // against a cached or default 0, so the ring draws a sliver.
                    if (progress == 0) {
                        progress++;
                    }
                    // Only forward moves update the ring. With 40 cached, a new 30 leaves the ring
                    // at 40, while a new 55 passes 40 and 55 to the bar and caches 55.
                    if (progress2 < progress) {
                        progressBar.setProgress(progress2, progress);
                        this.progressCache.put(message.getMessageId(), progress);
                    }
                } else {
                    this.progressBar.setVisibility(View.GONE);
                }
            } else if (file.getTransStatus().isStoppedManually()) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void updateStatus(final ChatMessage message) {
            super.updateStatus(message);
            // For a failed message, the status view stays as the base class set it.
            if (message.getStatus() == ChatMessage.MsgStatus.FAILED) {
                return;
            }
            // A queued message whose file transfer failed gets the failed icon, and tapping it
            // resends the message.
            if (message.isQueued() && message.getFileInfo().getTransStatus().isFailed()) {
                this.statusView.setVisibility(View.VISIBLE);
                this.statusView.setImageResource(R.drawable.chat_msg_failed_icon);
                this.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoViewHolder.this.resend(message);
                    }
                });
            } else if (message.getStatus() == ChatMessage.MsgStatus.SUCCEED) {
                this.statusView.setVisibility(View.VISIBLE);
                this.statusView.setImageResource(R.drawable.chat_msg_forward_icon);
                this.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoViewHolder.this.onContentClick(message);
                    }
                });
            }
        }

        @Override
        public void bind(ChatMessage message, int position) {
            super.bind(message, position);
            // Runs after the base bind so the progress ring reflects this message's file state.
            onStatusClick(message);
            this.durationText.setText(NumberFormatter.formatDuration(message.getFileInfo().getFileSize()));
            bindThumbnail(message);
        }

        private void bindThumbnail(ChatMessage message) {
            FileEntry file = message.getFileInfo();
            // The corner radius comes from the common_10 dimension, converted to pixels.
            RoundedCorners cornerTransform =
                    new RoundedCorners((int) contentView.getContext().getResources().getDimension(R.dimen.common_10));
            // Use the local file while it is still queued or completed and present on disk
            String targetUrl = !message.isQueued() && (!message.getFileInfo().getTransStatus().isStoppedManually() || !FileUtils.exists(file.getPath())) ? file.getRemoteUrl() : file.getPath();
            // How targetUrl resolves: a message that is not queued and not stopped manually loads
            // the remote URL. A queued message loads the local path. A message stopped manually
            // loads the local path only if that file exists, and the remote URL otherwise.
            ImageLoadHelper.loadUrl(this.imageLoader, targetUrl, (ImageView)this.contentView, R.drawable.chat_media_bg, Priority.NORMAL, cornerTransform);
        }
    }
}
