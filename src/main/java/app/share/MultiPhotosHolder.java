/*
 * Renders one chat message that groups several transferred photos as a nine-cell grid inside a
 * left or right bubble, with a progress bar, a status icon and a count/size summary for the whole
 * group. bind does the full setup first (layout direction, bubble, avatar, click listeners,
 * forward button), then fills the grid with thumbnails forced to load, then draws the status row.
 * bindState redraws only the status and the grid. On that path a cell loads its thumbnail only
 * when its item carries flag 1, and every displayed item then has its flags cleared. Taps are
 * passed to the inherited actionListener as cancel, retry, view, forward or a media-list request.
 */
package app.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.widget.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

public class MultiPhotosHolder extends MessageViewHolder {
    /**
     * Action button over the transfer: updateStatus swaps its icon between cancel and retry, and
     * bindClicks decides what a tap on it does.
     */
    private ImageView transStatusIcon;
    private TextView failedText;
    private LottieAnimationView animationView;

    /**
     * 聊天对象头像(昵称)
     */
    public TextView nicknameView;
    private ImageView avatarView;

    public View bubbleView;
    public View contentView;

    private TextView fileNameView;
    private TextView fileSizeView;
    private ProgressBar progressBar;
    private ImageView statusIcon;
    /**
     * Forward button; bindForwardButton shows it only for groups whose source is HISTORY.
     */
    private ImageView msgStatusIcon;
    /**
     * Grid of photo cells, fed with PhotoItem entries through PhotoGridAdapter and drawn through
     * PhotoImageLoader.
     */
    private NineGridView gridView;

    public MultiPhotosHolder(ViewGroup parent) {
        // Inflates with attachToRoot false, so the list that owns the holder adds the row to the
        // parent itself.
        super(LayoutInflater.from(parent.getContext()).
            inflate(R.layout.share_session_trans_multi_photos_item, parent, false), true);
    }

    public MultiPhotosHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        // The base views are bound first; the lookups below take the ids of this layout.
        super.initViews(itemView);

        contentView = itemView.findViewById(R.id.msg_content);
        bubbleView = itemView.findViewById(R.id.msg_view);
        avatarView = itemView.findViewById(R.id.msg_avatar);
        nicknameView = itemView.findViewById(R.id.msg_nickname);

        fileNameView = itemView.findViewById(R.id.file_name);
        fileSizeView = itemView.findViewById(R.id.file_size);
        progressBar = itemView.findViewById(R.id.file_progress);
        statusIcon = itemView.findViewById(R.id.file_status);
        animationView = itemView.findViewById(R.id.animation);
        transStatusIcon = itemView.findViewById(R.id.trans_status);
        failedText = itemView.findViewById(R.id.child_item_failed);
        msgStatusIcon = itemView.findViewById(R.id.msg_status);

        gridView = itemView.findViewById(R.id.nine_grid_view);
        // The loader is set once for each holder, and every cell image from any later adapter goes
        // through PhotoImageLoader.displayImage.
        gridView.setImageLoader(new PhotoImageLoader());
    }

    @Override
    public void bind(final AbstractMediaParam item, final int position) {
        super.bind(item, position);

        // Items that are not a MessageGroup get only the base binding, and their rows keep
        // whatever the last group left on them.
        if (!(item instanceof MessageGroup)) {
            return;
        }

        final MessageGroup messageGroup = (MessageGroup) item;
        setItemData(messageGroup);
        // Passing true makes every cell load its thumbnail, whatever flags its item carries.
        bindGrid(messageGroup, true);

        updateStatus(messageGroup);
    }

    @Override
    public void bindState(AbstractMediaParam item) {
        if (!(item instanceof MessageGroup)) {
            return;
        }

        final MessageGroup messageGroup = (MessageGroup) item;
        updateStatus(messageGroup);
        // Passing false means a state refresh reloads only thumbnails whose item is flagged 1, not
        // every image in the grid.
        bindGrid(messageGroup, false);
    }

    private void setItemData(final MessageGroup messageGroup) {
        // A SEND group is laid out right-to-left, so the same layout mirrors and the sender's
        // bubble and avatar sit on the right.
        itemView.setLayoutDirection(
            messageGroup.getDirection() == DownloadItem.Direction.SEND ?
                View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR
        );
        bubbleView.setBackgroundResource(messageGroup.getDirection() == DownloadItem.Direction.SEND ?
            R.drawable.chat_bubble_right_white : R.drawable.chat_bubble_white_left);

        // The share icon exists only in some layouts, so it is looked up and padded only when
        // present; for SEND its right padding is common_5, and for other directions it is 0.
        if (itemView.findViewById(R.id.share_icon) != null) {
            final ImageView shareIcon = (ImageView) itemView.findViewById(R.id.share_icon);
            shareIcon.setPadding(0, 0, messageGroup.getDirection() == DownloadItem.Direction.SEND ?
                (int) shareIcon.getContext().getResources().getDimension(R.dimen.common_5) : 0, 0);
        }

        bindAvatar(messageGroup);
        bindClicks(messageGroup);
        bindForwardButton(messageGroup);
    }

    private void bindAvatar(MessageGroup messageGroup) {
        // The avatar and nickname come from the first message, so an empty group leaves them as
        // they were.
        if (messageGroup.isEmpty()) {
            return;
        }

        SessionViewBinder.bindTaskAvatar(getImageLoader(), messageGroup.messages.get(0),
                nicknameView, avatarView);
    }

    private void bindGrid(MessageGroup messageGroup, boolean loadImage) {
        // The category title is set before the empty check, so even a group with no messages shows
        // its type name.
        fileNameView.setText(FileInfoFactory.getContentTypeName(AppContext.get(), messageGroup.category));
        if (messageGroup.messages == null || messageGroup.messages.isEmpty()) {
            return;
        }

        List<NineGridItem> gridItems = new ArrayList<>();
        for (int i = 0; i < messageGroup.messages.size(); i++) {
            // The flag given to each PhotoItem is loadImage, which PhotoImageLoader reads as force
            // load.
            gridItems.add(new PhotoItem(messageGroup.messages.get(i), loadImage));
        }
        // A fresh adapter is built on every call, and it captures the current group for the cell
        // click handling.
        gridView.setAdapter(new PhotoGridAdapter(gridView.getContext(), gridItems, messageGroup));
    }

    private void updateStatus(final MessageGroup item) {
        TransferTask.TaskState state = item.getState();
        //画进度文本
        updateSizeText(state, item);
        // The value 0 means that no icon is pushed to the action button; only the PROGRESSING,
        // FAILED and RETRY cases set one.
        int btnRes = 0;
        switch (state) {
            case PROGRESSING:
                transStatusIcon.setVisibility(View.VISIBLE);
                failedText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                // The percentage is floored at 5 so the bar stays visible: 30 of 200 bytes gives
                // 3000/200 = 15, 2 of 100 gives 2 and shows 5, and a total of 0 also shows 5.
                long progress = Math.max(5L, item.progressInfo.getTotal() > 0 ?
                    item.progressInfo.getCompleted() * 100L / item.progressInfo.getTotal() : 0L);
                progressBar.setProgress((int) progress);
                progressBar.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.VISIBLE);
                progressBar.setSecondaryProgress(0);
                btnRes = R.drawable.ic_msg_trans_cancel;
                break;
            case FAILED:
            case RETRY:
                transStatusIcon.setVisibility(View.VISIBLE);
                failedText.setVisibility(View.GONE);
                btnRes = R.drawable.ic_msg_trans_retry;
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.chat_file_failed);
                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            case FINISHED:
                failedText.setVisibility(View.GONE);
                transStatusIcon.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.chat_file_success);
                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            case CANCELED:
                failedText.setVisibility(View.VISIBLE);
                transStatusIcon.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            default:
                failedText.setVisibility(View.GONE);
                transStatusIcon.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
        }

        if (btnRes > 0) {
            ViewUtils.setIcon(transStatusIcon, btnRes);
        }
    }

    private void updateSizeText(final TransferTask.TaskState status, final MessageGroup item) {
        long completed = item.getCompletedSize();
        long total = item.getTotalSize();
        long count = item.messages.size();
        String progressText = "";
        // A finished group, or one whose completed bytes reach the total, shows the photo count
        // and the total size. An empty group (0 >= 0) also lands here.
        if (status == TransferTask.TaskState.FINISHED || completed >= total) {
            progressText = fileSizeView.getResources().getString(
                R.string.chat_trans_collection_photos, count) + "/" + NumberFormatter.formatDateTimePair(
                fileSizeView.getContext(), item.getTotalSize()
            );
        } else {
            // Otherwise the text reads completed/total. Both values are formatted with
            // NumberFormatter.formatDateTimePair.
            progressText = NumberFormatter.formatDateTimePair(
                fileSizeView.getContext(), completed
            ) + "/" + NumberFormatter.formatDateTimePair(
                fileSizeView.getContext(), total
            );
        }

        fileSizeView.setText(progressText);
    }

    protected void bindClicks(final MessageGroup messageGroup) {
        transStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this bind's group and reads its state at tap time, so it
                // acts on the state current at the tap, not the state at bind time.
                if (actionListener == null || messageGroup == null) {
                    return;
                }

                TransferTask.TaskState state = messageGroup.getState();
                if (state == null) {
                    return;
                }
                // Only PROGRESSING (cancel) and RETRY (retry) trigger an action here; any other
                // state leaves the tap unhandled.
                if (state.equals(TransferTask.TaskState.PROGRESSING)) {
                    actionListener.onItemAction(ChatAction.ItemAction.CANCEL, messageGroup.getMessages());
                } else if (state.equals(TransferTask.TaskState.RETRY)) {
                    actionListener.onItemAction(ChatAction.ItemAction.RETRY, messageGroup.getMessages());
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null && messageGroup != null) {
                    actionListener.onAction(ChatAction.ChatActionType.VIEW, messageGroup);
                }
            }
        });
    }

    private void bindForwardButton(final MessageGroup messageGroup) {
        // The forward button is shown only for groups that came from HISTORY. Its listener is
        // reset on every bind, so it always forwards the group bound last.
        boolean reverse = messageGroup.getSource() == TransferTask.SourceType.HISTORY;
        msgStatusIcon.setVisibility(reverse ? View.VISIBLE : View.GONE);
        msgStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForwardClick(messageGroup);
            }
        });
    }

    private void onForwardClick(final MessageGroup messageGroup) {
        // Without a listener the forward tap is dropped.
        if (actionListener == null) {
            return;
        }

        actionListener.onAction(ChatAction.ChatActionType.FORWARD, messageGroup);
    }


    /**
     * Grid adapter that keeps the group so a cell tap can be turned into the right action.
     */
    public class PhotoGridAdapter extends NineGridBaseAdapter {
        private MessageGroup item;

        public PhotoGridAdapter(Context context, List<NineGridItem> imageInfo, MessageGroup item) {
            super(context, imageInfo);
            this.item = item;
        }

        @Override
        protected void onItemClick(Context context, NineGridView nineGridView, int index, List<NineGridItem> imageList) {
            if (actionListener == null) {
                return;
            }

            // The last cell of a full grid opens the whole group, and so does an out-of-range
            // index or a null list. For example, with a max size of 9, index 8 gives VIEW for the
            // group.
            if (gridView.getMaxSize() == index + 1 || item.messages == null ||
                    index < 0 || index >= item.messages.size()) {
                actionListener.onAction(ChatAction.ChatActionType.VIEW, item);
            } else {
                // Photo groups open a swipeable list of images; other categories open just the
                // tapped item.
                if (item.category == MediaType.PHOTO) {
                    TransferItem transferItem = item.messages.get(index);
                    // Collections and unfinished items are ignored when tapped.
                    if (transferItem.isCollection()) {
                        return;
                    }

                    if (transferItem.getStatus() != TransferTask.TaskState.FINISHED) {
                        return;
                    }

                    // Only finished, non-collection media go into the list, so positions in it can
                    // differ from grid indexes.
                    List<MediaItem2> imageItems = new ArrayList<>();
                    for (TransferItem t : item.messages) {
                        //过滤掉目录和没有传输完成的文件
                        if (t.isCollection() || t.getStatus() != TransferTask.TaskState.FINISHED) {
                            continue;
                        }
                        imageItems.add(t.getTask().getMedia());
                    }

                    // The tapped item passed the same filter, so it is in the list. For [done,
                    // pending, done] with index 2 tapped, the list holds 2 images and the position
                    // is 1.
                    int position = imageItems.indexOf(transferItem.getTask().getMedia());
                    actionListener.onMediaList(imageItems, position);
                } else {
                    actionListener.onAction(ChatAction.ChatActionType.VIEW, item.messages.get(index));
                }
            }
        }
    }

    /**
     * Cell model holding one transfer item and whether its thumbnail must be loaded regardless of
     * flags.
     */
    public class PhotoItem implements NineGridItem {
        public TransferItem media;
        public boolean original;

        public PhotoItem(TransferItem media, boolean original) {
            this.media = media;
            this.original = original;
        }
    }


    /**
     * Inner class so that it can reach the holder's getImageLoader.
     */
    class PhotoImageLoader implements NineGridView.ImageLoader {
        private PhotoImageLoader() {}

        @Override
        public void displayImage(Context context, ImageView imageView, NineGridItem t) {
            if (!(t instanceof PhotoItem)) {
                return;
            }

            PhotoItem item = (PhotoItem) t;
            TransferItem transferItem = item.media;
            // The thumbnail loads on a forced bind, or on a refresh when the item has flag 1.
            if (transferItem.hasFlag(1) || item.original) {
                ImageLoader.loadThumbnail(getImageLoader(), item.media, imageView);
            }

            // Flags are cleared after every display attempt, so a later refresh skips this item
            // until the flag is set again.
            transferItem.clearFlags();
        }
    }
}
