/*
 * Renders TransferItem rows of view type 1 as photo thumbnails, with status overlays that depend
 * on the transfer state. A row click sends RETRY when a retry is pending. For a finished item that
 * is not a collection, the click instead builds the list of all finished non-collection media in
 * the shared MessageGroup and passes it, with the clicked item's index, to the loader's
 * onMediaList. The holder loads the thumbnail through the Glide host and toggles the status icon,
 * the progress wheel and the mask group.
 */
package app.share;

import android.support.constraint.Group;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;
import com.meldalia.imt.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class TransferPhotosItem extends BaseShareItemBinder<TransferItem, TransferPhotosItem.PhotosItemHolder> {
    /**
     * This is the group whose messages supply the media list that a click on a finished photo
     * opens.
     */
    private MessageGroup group;

    public TransferPhotosItem(RequestManager host, ChatAction loader, MessageGroup group) {
        this.host = host;
        this.loader = loader;
        this.group = group;
    }

    @Override
    public PhotosItemHolder createHolder() {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        return new PhotosItemHolder(view);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.offline_photos_item;
    }

    @Override
    public void bindHolder(PhotosItemHolder holder, TransferItem item, int position) {
        holder.bind(item);
    }

    @Override
    public void onClick(PhotosItemHolder holder, TransferItem item, int position) {
        // Clicks do nothing without a loader or an item.
        if (loader == null || item == null) {
            return;
        }
        TransferTask.TaskState state = item.getStatus();
        if (state.equals(TransferTask.TaskState.RETRY)) {
            loader.onAction(ChatAction.ChatActionType.RETRY, item);
        } else if (!item.isCollection() && state.equals(TransferTask.TaskState.FINISHED)) {
            List<MediaItem2> list = new ArrayList<>();
            Iterator<TransferItem> it = group.messages.iterator();
            while (it.hasNext()) {
                TransferItem transferItem = it.next();
                // Only finished non-collection messages are collected, in the group's order. For
                // example, messages A finished, B progressing and C finished give [A, C].
                if (!transferItem.isCollection() && transferItem.getStatus() == TransferTask.TaskState.FINISHED) {
                    list.add(transferItem.getTask().getItem());
                }
            }

            // Clicking C in that example gives pos 1. If the item's media is not in the list,
            // indexOf gives -1, and that value is passed on unchanged.
            int pos = list.indexOf(item.getTask().getItem());
            loader.onMediaList(list,pos);
        }
    }

    public class PhotosItemHolder extends ShareItemViewHolder {
        private ImageView thumbnailView;
        private Group maskGroup;
        private ProgressWheel progressWheel;
        private ImageView statusIcon;
        private ImageView retryButton;

        public PhotosItemHolder(View itemView) {
            super(itemView);

            thumbnailView = findView(R.id.msg_view);
            progressWheel = findView(R.id.progress);
            statusIcon = findView(R.id.status_iv);
            retryButton = findView(R.id.retry);
            maskGroup = findView(R.id.mask_group);
        }

        public void bind(TransferItem item) {
            loadThumbnail(item);
            updateStatus(item);
        }

        private void updateStatus(TransferItem item) {
            TransferTask.TaskState state = item.getStatus();
            int res = 0;
            // The FAILED, CANCELED and default states hide the icon, the wheel and the mask, but
            // still set the failed image on retryButton. FINISHED shows the status icon,
            // PROGRESSING shows the wheel, and RETRY shows the mask with the retry image.
            switch (state) {
                case FAILED:
                case CANCELED:
                default:
                    res = R.drawable.ic_trans_photo_failed;
                    statusIcon.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    maskGroup.setVisibility(View.GONE);
                    break;
                case FINISHED:
                    statusIcon.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                    maskGroup.setVisibility(View.GONE);
                    break;
                case PROGRESSING:
                    statusIcon.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                    maskGroup.setVisibility(View.GONE);
                    break;
                case RETRY:
                    statusIcon.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    maskGroup.setVisibility(View.VISIBLE);
                    res = R.drawable.ic_msg_trans_retry;
                    break;
            }
            // res stays 0 for FINISHED and PROGRESSING, so retryButton keeps the image from its
            // previous bind.
            if (res > 0) {
                ViewUtils.setImageRes(retryButton, res);
            }
        }

        private void loadThumbnail(TransferItem item) {
            ImageLoader.loadTransferIcon(host, item, thumbnailView, false);
        }
    }
}
