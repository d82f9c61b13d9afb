/*
 * Binds a chat row for a batch photo transfer: the batch name, a size or progress summary,
 * transfer status controls and a nine-grid of thumbnails. Each bind wraps every batch item in a
 * PhotoItem that records whether its thumbnail must be reloaded, then gives the list to a new
 * PhotoGridAdapter. The grid draws each cell through PhotoImageLoader, which routes back to
 * loadThumb. bind forces thumbnail loads; bindState rebuilds the grid without forcing, so only
 * photos not yet flagged downloaded reload. Row, grid, status-button and forward-icon taps go to
 * the inherited actionListener.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.widget.ninegrid.NineGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SharePhotosHolder extends MessageViewHolder {
    public View contentView;
    public TextView nicknameView;
    public View bubbleView;
    private TextView nameView;
    private TextView sizeView;
    private LottieAnimationView animationView;
    private ProgressBar progressBar;
    private ImageView statusView;
    private ImageView transStatusView;
    private ImageView statusIcon;
    private NineGridView photoGrid;
    private TextView failedView;
    private ImageView avatarView;

    public SharePhotosHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_session_trans_multi_photos_item, parent, false), true);
    }

    public SharePhotosHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        contentView = view.findViewById(R.id.msg_content);
        bubbleView = view.findViewById(R.id.msg_view);
        avatarView = (ImageView) view.findViewById(R.id.msg_avatar);
        nicknameView = (TextView) view.findViewById(R.id.msg_nickname);
        nameView = (TextView) view.findViewById(R.id.file_name);
        sizeView = (TextView) view.findViewById(R.id.file_size);
        progressBar = (ProgressBar) view.findViewById(R.id.file_progress);
        statusView = (ImageView) view.findViewById(R.id.file_status);
        animationView = (LottieAnimationView) view.findViewById(R.id.animation);
        transStatusView = (ImageView) view.findViewById(R.id.trans_status);
        failedView = (TextView) view.findViewById(R.id.child_item_failed);
        statusIcon = (ImageView) view.findViewById(R.id.msg_status);
        photoGrid = (NineGridView) view.findViewById(R.id.nine_grid_view);
        // The loader is set once per holder; as an inner class it reaches this holder's loadThumb
        // and image loader.
        photoGrid.setImageLoader(new PhotoImageLoader());
    }

    @Override
    public void bind(AbstractMediaParam data, int position) {
        super.bind(data, position);
        if (!(data instanceof BatchMessage)) return;
        BatchMessage item = (BatchMessage) data;

        // Sent transfers mirror the row with RTL; the share icon, if present, gets common_5 right
        // padding only for senders.
        boolean isSender = item.getDirection() == DownloadItem.Direction.SEND;
        itemView.setLayoutDirection(isSender ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        bubbleView.setBackgroundResource(isSender ? R.drawable.chat_bubble_right_white : R.drawable.chat_bubble_white_left);
        if (itemView.findViewById(R.id.share_icon) != null) {
            ImageView shareIcon = (ImageView) itemView.findViewById(R.id.share_icon);
            shareIcon.setPadding(0, 0, isSender ? (int) shareIcon.getContext().getResources().getDimension(R.dimen.common_5) : 0, 0);
        }
        // Listeners are rebound each time because they capture this item; photos are built with
        // force true so a reused row reloads every thumbnail.
        bindAvatar(item);
        bindClicks(item);
        bindStatusIcon(item);
        bindPhotos(item, true);
        bindStatus(item);
    }

    @Override
    public void bindState(AbstractMediaParam data) {
        if (!(data instanceof BatchMessage)) return;
        BatchMessage item = (BatchMessage) data;
        bindStatus(item);
        bindPhotos(item, false);
    }

    private void bindAvatar(BatchMessage item) {
        if (item.items == null || item.items.isEmpty()) return;
        SessionViewBinder.bindTaskAvatar(getImageLoader(), item, nicknameView, avatarView);
    }

    private void bindPhotos(BatchMessage item, boolean firstTimeBind) {
        nameView.setText(TextUtils.isEmpty(item.getTask().getFile().getName()) ? "" : item.getTask().getFile().getName());
        // With null or empty items the grid keeps whatever adapter it already had.
        if (item.items == null || item.items.isEmpty()) return;
        List<NineGridItem> photos = new ArrayList<>();
        // One PhotoItem per batch item, all sharing this bind's force flag; the new adapter
        // replaces the previous photo list entirely.
        for (int i = 0; i < item.items.size(); i++) {
            photos.add(new PhotoItem(item, item.items.get(i), firstTimeBind));
        }
        photoGrid.setAdapter(new PhotoGridAdapter(photoGrid.getContext(), photos, item));
    }

    private void bindStatus(BatchMessage item) {
        TransferTask.TaskState status = item.getStatus();
        bindSummary(status, item);
        int icon = 0;
        switch (status) {
            case FAILED:
            case RETRY:
                transStatusView.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                icon = R.drawable.ic_msg_trans_retry;
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.chat_file_failed);

                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            case PROGRESSING:
                transStatusView.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                icon = R.drawable.ic_msg_trans_cancel;
                statusView.setVisibility(View.GONE);

                long total = item.getCompletedBytes();
                // Percentage with a floor of 5 so the bar shows from the start: 20 of 1000 bytes
                // gives 2 by integer division and is shown as 5, while 500 of 1000 gives 50. When
                // total is 0, the bar shows 100 instead of dividing by zero.
                long progress = total != 0 ? Math.max(5, item.getProgress2() * 100 / total) : 100;
                progressBar.setProgress((int) progress);
                progressBar.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.VISIBLE);
                progressBar.setSecondaryProgress(0);
                break;
            case FINISHED:
                failedView.setVisibility(View.GONE);
                transStatusView.setVisibility(View.GONE);
                icon = 0;
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.chat_file_success);

                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            case CANCELED:
                failedView.setVisibility(View.VISIBLE);
                transStatusView.setVisibility(View.GONE);
                icon = 0;
                statusView.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            default:
                failedView.setVisibility(View.GONE);
                transStatusView.setVisibility(View.GONE);
                icon = 0;
                statusView.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
        }
        // Only FAILED/RETRY and PROGRESSING pick a drawable for the visible transStatusView.
        if (icon > 0) {
            ViewUtils.setIcon(transStatusView, icon);
        }
    }

    /**
     * Like the file row, but the count is the number of batch items (0 when null), and the photos
     * string is used whatever the peer.
     */
    private void bindSummary(TransferTask.TaskState status, BatchMessage item) {
        String summary;
        long progress = item.getProgress2();
        long total = item.getCompletedBytes();
        long count = item.items == null ? 0 : item.items.size();
        if (status == TransferTask.TaskState.FINISHED || progress >= total) {
            int id = R.string.chat_trans_collection_photos;
            summary = sizeView.getResources().getString(id, count) + "/" + NumberFormatter.formatDateTimePair(sizeView.getContext(), total);
        } else {
            summary = NumberFormatter.formatDateTimePair(sizeView.getContext(), progress) + "/" + NumberFormatter.formatDateTimePair(sizeView.getContext(), total);
        }
        sizeView.setText(summary);
    }

    protected void bindClicks(final BatchMessage message) {
        // Only PROGRESSING (cancel) and FAILED or RETRY (retry) act on a tap. Other states ignore it.
        transStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null || message == null) return;
                TransferTask.TaskState status = message.getStatus();
                if (status == null) return;
                if (status.equals(TransferTask.TaskState.PROGRESSING)) {
                    actionListener.onAction(ChatAction.ChatActionType.CANCEL, message);
                } else if (status.equals(TransferTask.TaskState.FAILED) || status.equals(TransferTask.TaskState.RETRY)) {
                    actionListener.onAction(ChatAction.ChatActionType.RETRY, message);
                }
            }
        });
        // A tap elsewhere on the row asks the listener to VIEW the batch, in any state.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener == null || message == null) return;
                actionListener.onAction(ChatAction.ChatActionType.VIEW, message);
            }
        });
    }

    private void bindStatusIcon(final BatchMessage item) {
        // the forward icon is only shown for history items
        statusIcon.setVisibility(item.getSource() == TransferTask.SourceType.HISTORY ? View.VISIBLE : View.GONE);
        // Set even when the icon is GONE; a GONE view gets no taps.
        statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForward(item);
            }
        });
    }

    private void onForward(BatchMessage item) {
        if (actionListener == null) return;
        actionListener.onAction(ChatAction.ChatActionType.FORWARD, item);
    }

    /**
     * Loads when forced or not yet flagged downloaded, then sets the flag on the item once its
     * file exists with non-zero length, so later non-forced grid rebuilds skip that photo.
     */
    private void loadThumb(ShareFile.ShareFileItem fi, boolean force, ImageView imageView) {
        if (fi == null) return;
        if (force || !fi.getFlag("downloaded", false)) {
            ImageLoader.load(getImageLoader(), fi.getPath(), imageView);
            if (!TextUtils.isEmpty(fi.getPath()) && FileUtils.exists(fi.getPath())) {
                File file = new File(fi.getPath());
                if (FileUtils.length(file) > 0) {
                    fi.setFlag("downloaded", true);
                }
            }
        }
    }

    /**
     * Grid items of any other type are left undrawn; PhotoItems load with their own forceReload
     * flag.
     */
    class PhotoImageLoader implements NineGridView.ImageLoader {
        private PhotoImageLoader() {}

        @Override
        public void displayImage(Context context, ImageView imageView, NineGridItem gridItem) {
            if (!(gridItem instanceof PhotoItem)) return;
            PhotoItem photo = (PhotoItem) gridItem;
            loadThumb(photo.fileInfo, photo.forceReload, imageView);
        }
    }

    /**
     * Any tap on a photo opens the whole batch as a VIEW action; the position and list are not
     * used.
     */
    public class PhotoGridAdapter extends NineGridBaseAdapter {
        private BatchMessage item;

        public PhotoGridAdapter(Context context, List<NineGridItem> list, BatchMessage item) {
            super(context, list);
            this.item = item;
        }

        @Override
        protected void onItemClick(Context context, NineGridView view, int position, List<NineGridItem> list) {
            if (actionListener == null) return;
            actionListener.onAction(ChatAction.ChatActionType.VIEW, item);
        }
    }

    /**
     * Pairs one batch item with its message and the force flag from the bind that created it.
     */
    public class PhotoItem implements NineGridItem {
        public BatchMessage message;
        public ShareFile.ShareFileItem fileInfo;
        public boolean forceReload;

        public PhotoItem(BatchMessage message, ShareFile.ShareFileItem fileInfo, boolean force) {
            this.message = message;
            this.fileInfo = fileInfo;
            this.forceReload = force;
        }
    }
}
