/*
 * Renders one chat message that groups transferred files, videos or music. It shows a type icon, a
 * category title, rows for the first two items (thumbnail, title and size), a "more" line that
 * counts the rest, and a progress bar, status icon and summary for the whole group. bind runs the
 * full setup (direction, bubble, type icon, avatar, listeners, forward button), then the item rows
 * with thumbnails forced to load, then the status row. bindState redoes only the rows and the
 * status, and on that path a thumbnail reloads only when its item carries flag 1. All taps go to
 * the inherited actionListener.
 */
package app.share;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;

public class SessionTransHolder extends MessageViewHolder {
    /**
     * Action button over the transfer: updateStatus gives it a cancel or retry icon, and
     * bindClicks maps taps on it to actions.
     */
    private ImageView transStatusView;
    private TextView failedText;
    private LottieAnimationView animationView;

    /**
     * 聊天对象头像(昵称)
     */
    public TextView nicknameView;
    private ImageView avatarView;

    public View bubbleView;
    public View contentView;

    private ImageView typeIcon;
    private TextView fileNameView;
    private TextView fileSizeView;
    private ProgressBar progressBar;
    private ImageView statusIcon;

    /**
     * The first and second preview rows are each driven through a ConstraintLayout Group, so a
     * single visibility call shows or hides a whole row.
     */
    private Group firstGroup;
    private ImageView firstThumb;
    private TextView firstName;
    private TextView firstSize;
    private Group secondGroup;
    private ImageView secondThumb;
    private TextView secondName;
    private TextView secondSize;
    /**
     * The divider and the "more" text appear only when the group holds more than two items.
     */
    private View secondDivider;
    private TextView moreItemsText;
    /**
     * Forward button; it is shown only for groups whose source is HISTORY.
     */
    private ImageView msgStatusIcon;

    public SessionTransHolder(ViewGroup parent) {
        // Inflates with attachToRoot false, so the list that owns the holder adds the row to the
        // parent itself.
        super(LayoutInflater.from(parent.getContext()).
            inflate(R.layout.share_session_trans_session_item, parent, false), true);
    }

    public SessionTransHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        // The base views are bound first; the lookups below take the ids of this layout.
        super.initViews(itemView);

        contentView = itemView.findViewById(R.id.msg_content);
        bubbleView = itemView.findViewById(R.id.msg_view);
        typeIcon = itemView.findViewById(R.id.type);
        avatarView = itemView.findViewById(R.id.msg_avatar);
        nicknameView = itemView.findViewById(R.id.msg_nickname);

        fileNameView = itemView.findViewById(R.id.file_name);
        fileSizeView = itemView.findViewById(R.id.file_size);
        progressBar = itemView.findViewById(R.id.file_progress);
        statusIcon = itemView.findViewById(R.id.file_status);
        animationView = itemView.findViewById(R.id.animation);
        transStatusView = itemView.findViewById(R.id.trans_status);
        failedText = itemView.findViewById(R.id.child_item_failed);

        firstGroup = itemView.findViewById(R.id.group_first);
        firstThumb = itemView.findViewById(R.id.thumb_first);
        firstName = itemView.findViewById(R.id.file_name_first);
        firstSize = itemView.findViewById(R.id.file_size_first);
        secondGroup = itemView.findViewById(R.id.group_second);
        secondThumb = itemView.findViewById(R.id.thumb_second);
        secondName = itemView.findViewById(R.id.file_name_second);
        secondSize = itemView.findViewById(R.id.file_size_second);
        secondDivider = itemView.findViewById(R.id.divider_second);
        moreItemsText = itemView.findViewById(R.id.more_items);
        msgStatusIcon = itemView.findViewById(R.id.msg_status);
    }

    @Override
    public void bind(final AbstractMediaParam item, final int position) {
        super.bind(item, position);

        // Items that are not a MessageGroup get only the base binding.
        if (!(item instanceof MessageGroup)) {
            return;
        }

        final MessageGroup messageGroup = (MessageGroup) item;
        setItemData(messageGroup);
        // Passing true forces both preview thumbnails to load.
        bindFileItems(messageGroup, true);

        updateStatus(messageGroup);
    }

    @Override
    public void bindState(AbstractMediaParam item) {
        if (!(item instanceof MessageGroup)) {
            return;
        }

        final MessageGroup messageGroup = (MessageGroup) item;
        // Passing false means a preview thumbnail reloads only when its item carries flag 1.
        bindFileItems(messageGroup, false);
        updateStatus(messageGroup);
    }

    private void setItemData(final MessageGroup messageGroup) {
        // A SEND group is laid out right-to-left, which mirrors the row so the sender's side is on
        // the right.
        itemView.setLayoutDirection(
            messageGroup.getDirection() == DownloadItem.Direction.SEND ?
                View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR
        );
        bubbleView.setBackgroundResource(messageGroup.getDirection() == DownloadItem.Direction.SEND ?
            R.drawable.chat_bubble_right_white : R.drawable.chat_bubble_white_left);

        // The share icon is optional in the layout, so it is padded only when present: its right
        // padding is common_5 for SEND and 0 otherwise.
        if (itemView.findViewById(R.id.share_icon) != null) {
            final ImageView shareIcon = (ImageView) itemView.findViewById(R.id.share_icon);
            shareIcon.setPadding(0, 0, messageGroup.getDirection() == DownloadItem.Direction.SEND ?
                (int) shareIcon.getContext().getResources().getDimension(R.dimen.common_5) : 0, 0);
        }

        // Any category other than VIDEO or MUSIC keeps the generic file icon.
        int resourceId = R.drawable.folder_file_type_icon;
        switch (messageGroup.category) {
            case VIDEO:
                resourceId = R.drawable.folder_video_type_icon;
                break;
            case MUSIC:
                resourceId = R.drawable.folder_music_type_icon;
                break;
        }
        typeIcon.setImageResource(resourceId);

        bindAvatar(messageGroup);
        bindClicks(messageGroup);
        bindForwardButton(messageGroup);
    }

    private void bindAvatar(MessageGroup messageGroup) {
        // The avatar and nickname come from the first message, so an empty group leaves them
        // unchanged.
        if (messageGroup.isEmpty()) {
            return;
        }

        SessionViewBinder.bindTaskAvatar(getImageLoader(), messageGroup.messages.get(0),
                nicknameView, avatarView);
    }

    private void bindFileItems(MessageGroup messageGroup, boolean loadImage) {
        fileNameView.setText(FileInfoFactory.getContentTypeName(AppContext.get(), messageGroup.category));
        // Both thumbnails get a fixed height of common_44. The ratio string is set as
        // ConstraintLayout's dimensionRatio, 16:9 for video and 1:1 for everything else.
        int elementSize = (int) itemView.getResources().getDimension(R.dimen.common_44);
        String ratio = messageGroup.category == MediaType.VIDEO ? "16:9" : "1:1";

        ((ConstraintLayout.LayoutParams) firstThumb.getLayoutParams()).height = elementSize;
        ((ConstraintLayout.LayoutParams) firstThumb.getLayoutParams()).dimensionRatio = ratio;
        ((ConstraintLayout.LayoutParams) secondThumb.getLayoutParams()).height = elementSize;
        ((ConstraintLayout.LayoutParams) secondThumb.getLayoutParams()).dimensionRatio = ratio;

        // The messages list must not be null here. When it is empty, both rows are hidden and
        // cleared so a recycled view shows nothing from an earlier group.
        if (messageGroup.messages.isEmpty()) {
            firstGroup.setVisibility(View.GONE);
            firstThumb.setImageResource(R.color.transparent);
            firstName.setText("");
            firstSize.setText("");
            secondGroup.setVisibility(View.GONE);
            secondThumb.setImageResource(R.color.transparent);
            secondName.setText("");
            secondSize.setText("");
            secondDivider.setVisibility(View.GONE);
            moreItemsText.setVisibility(View.GONE);
        } else {
            firstGroup.setVisibility(View.VISIBLE);
            final TransferItem item1 = messageGroup.messages.get(0);
            if (item1 != null) {
                // Unlike the photo grid, this path never clears the item's flags after loading.
                if (loadImage || item1.hasFlag(1)) {
                    ImageLoader.loadThumbnail(getImageLoader(), item1, firstThumb);
                }
                setTitleText(item1, firstName);
                setSizeText(item1, firstSize);
            }

            // With exactly one item the second row is cleared as well as hidden, so no stale
            // preview remains.
            if (messageGroup.messages.size() == 1) {
                secondGroup.setVisibility(View.GONE);
                secondThumb.setImageResource(R.color.transparent);
                secondName.setText("");
                secondSize.setText("");
                secondDivider.setVisibility(View.GONE);
                moreItemsText.setVisibility(View.GONE);
            } else {
                secondGroup.setVisibility(View.VISIBLE);
                final TransferItem item2 = messageGroup.messages.get(1);
                if (item2 != null) {
                    if (loadImage || item2.hasFlag(1)) {
                        ImageLoader.loadThumbnail(getImageLoader(), item2, secondThumb);
                    }
                    setTitleText(item2, secondName);
                    setSizeText(item2, secondSize);
                }

                // Each item past the first two is counted in the "more" text. With 5 items the
                // category string gets the value 3.
                if (messageGroup.messages.size() > 2) {
                    secondDivider.setVisibility(View.VISIBLE);
                    moreItemsText.setVisibility(View.VISIBLE);
                    int resId = R.string.chat_trans_collection_files_more;
                    if (messageGroup.category == MediaType.VIDEO) {
                        resId = R.string.chat_trans_collection_videos_more;
                    } else if (messageGroup.category == MediaType.MUSIC) {
                        resId = R.string.chat_trans_collection_musics_more;
                    }
                    moreItemsText.setText(moreItemsText.getResources().getString(
                        resId, messageGroup.messages.size() - 2
                    ));
                } else {
                    secondDivider.setVisibility(View.GONE);
                    moreItemsText.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setTitleText(final TransferItem transferItem, final TextView titleText) {
        Object showTitle;
        // Collections show their name followed by the count in parentheses. Two spans are set over
        // that suffix: grey 0xFF757575 and 12dp, where the flag true means the size is read as
        // dip. For "Docs" with 4 entries the text is "Docs (4)" and the spans cover "(4)",
        // characters 5 to 8.
        if (transferItem.getTask().getMessageKind() == DownloadItem.MessageKind.COLLECTION) {
            final String count = "(" + transferItem.getTask().getCollection().getCount() + ")";
            final SpannableString spannableString = new SpannableString(
                transferItem.getTask().getCollection().getName() + " " + count);
            showTitle = spannableString;
            spannableString.setSpan(
                new ForegroundColorSpan(0xFF757575),
                spannableString.length() - count.length(),
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannableString.setSpan(
                new AbsoluteSizeSpan(12, true),
                spannableString.length() - count.length(),
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else {
            // A single file shows its media name.
            showTitle = transferItem.getTask().getMedia().getName();
        }
        // The title is turned into a String and run through HighlightHelper.highlight before it is
        // shown.
        titleText.setText(HighlightHelper.highlight(String.valueOf(showTitle)));
    }

    private void setSizeText(final TransferItem transferItem, final TextView sizeText) {
        // A finished item shows getCompletedBytes as a single value, formatted with
        // formatDateTimePair.
        if (transferItem == null || transferItem.getStatus() == TransferTask.TaskState.FINISHED || sizeText == null) {
            sizeText.setText(NumberFormatter.formatDateTimePair(
                sizeText.getContext(), transferItem.getCompletedBytes()));
        } else {
            String countText = "";
            // Collections prefix the size with their count and the type name of their peer, for
            // example "3 <type> ".
            if (transferItem.isCollection()) {
                countText = transferItem.getCount() + " " +
                    FileInfoFactory.getContentTypeName(itemView.getContext(), transferItem.getPeer()) + " ";
            }

            String progress = NumberFormatter.formatSize(transferItem.getProgress2());
            String total = NumberFormatter.formatSize(transferItem.getCompletedBytes());
            // When getProgress2 equals getCompletedBytes only one size is shown; otherwise the
            // text is progress/total, both formatted with formatSize.
            if (transferItem.getProgress2() == transferItem.getCompletedBytes()) {
                progress = countText + progress;
            } else {
                progress = countText + progress + "/" + total;
            }
            sizeText.setText(progress);
        }
    }

    private void updateStatus(final MessageGroup item) {
        TransferTask.TaskState state = item.getState();
        //画进度文本
        updateProgressText(state, item);
        // The value 0 means that no icon is pushed to the action button; only the PROGRESSING,
        // FAILED and RETRY cases set one.
        int btnRes = 0;
        switch (state) {
            case PROGRESSING:
                transStatusView.setVisibility(View.VISIBLE);
                failedText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                // The percentage is floored at 5 so the bar stays visible: 30 of 200 bytes gives
                // 15, 2 of 100 shows 5, and a total of 0 shows 5.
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
                transStatusView.setVisibility(View.VISIBLE);
                failedText.setVisibility(View.GONE);
                btnRes = R.drawable.ic_msg_trans_retry;
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.chat_file_failed);
                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            case FINISHED:
                failedText.setVisibility(View.GONE);
                transStatusView.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.chat_file_success);
                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            case CANCELED:
                failedText.setVisibility(View.VISIBLE);
                transStatusView.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            default:
                failedText.setVisibility(View.GONE);
                transStatusView.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
        }

        if (btnRes > 0) {
            ViewUtils.setIcon(transStatusView, btnRes);
        }
    }

    private void updateProgressText(final TransferTask.TaskState status, final MessageGroup item) {
        long completed = item.getCompletedSize();
        long total = item.getTotalSize();
        long count = item.messages.size();
        String progressText = "";
        // A finished group, or one whose completed bytes reach the total, shows a count string
        // chosen by category plus the total size. Otherwise the text is completed/total.
        if (status == TransferTask.TaskState.FINISHED || completed >= total) {
            int resId = R.string.chat_trans_collection_files;
            if (item.category == MediaType.VIDEO) {
                resId = R.string.chat_trans_collection_videos;
            } else if (item.category == MediaType.MUSIC) {
                resId = R.string.chat_trans_collection_musics;
            }
            progressText = fileSizeView.getResources().getString(resId, count) + "/" + NumberFormatter.formatDateTimePair(
                fileSizeView.getContext(), item.getTotalSize()
            );
        } else {
            progressText = NumberFormatter.formatDateTimePair(
                fileSizeView.getContext(), completed
            ) + "/" + NumberFormatter.formatDateTimePair(
                fileSizeView.getContext(), total
            );
        }

        fileSizeView.setText(progressText);
    }


    /**
     * Listeners are replaced on each full bind so they capture the current group. The action
     * button acts only for PROGRESSING (cancel) and FAILED/RETRY (retry), and a tap on the row opens the
     * group.
     */
    protected void bindClicks(final MessageGroup messageGroup) {
        // The state is read at tap time, so a tap acts on the group's state at that moment rather
        // than at bind time.
        transStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null || messageGroup == null) {
                    return;
                }

                TransferTask.TaskState state = messageGroup.getState();
                if (state == null) {
                    return;
                }
                if (state.equals(TransferTask.TaskState.PROGRESSING)) {
                    actionListener.onItemAction(ChatAction.ItemAction.CANCEL, messageGroup.getMessages());
                } else if (state.equals(TransferTask.TaskState.RETRY) || state.equals(TransferTask.TaskState.FAILED)) {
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
        // Only groups from HISTORY show the forward button. Its listener is rebound on every bind,
        // so it forwards the group bound last.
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
}
