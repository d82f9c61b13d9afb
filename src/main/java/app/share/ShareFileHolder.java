/*
 * Binds a chat row for a batch file transfer: a type icon, the batch name, a size or progress
 * summary, up to two file previews with a "more" counter, and transfer status controls. bind does
 * the full setup for a row: direction, avatar, click listeners, forward icon, files with forced
 * thumbnail loads, and status. bindState later refreshes only the file rows and status, so
 * loadThumb can skip thumbnails already flagged "downloaded". Taps go to the inherited
 * actionListener as VIEW, CANCEL, RETRY or FORWARD, chosen by which view was hit and the transfer
 * state at tap time.
 */
package app.share;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;

import java.io.File;

public class ShareFileHolder extends MessageViewHolder {
    public View contentView;
    public TextView nicknameView;
    public View bubbleView;
    private TextView nameView;
    private TextView fileSizeView;
    private LottieAnimationView animationView;
    private ProgressBar progressBar;
    private ImageView fileStatusView;
    private ImageView transStatusView;
    private ImageView statusIcon;
    private Group firstGroup;
    private Group secondGroup;
    private ImageView firstThumb;
    private ImageView secondThumb;
    private TextView firstNameView;
    private TextView secondNameView;
    private TextView firstSizeView;
    private TextView secondSizeView;
    private TextView moreView;
    private TextView failedView;
    private ImageView avatarView;
    private View secondDivider;
    private ImageView typeIcon;

    /**
     * Inflates the row layout with parent supplying layout params, but leaves attaching it to the
     * caller (attachToRoot false).
     */
    public ShareFileHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_session_trans_session_item, parent, false), true);
    }

    public ShareFileHolder(View itemView) {
        super(itemView);
    }

    /**
     * Looks up every child view once, after super has run; later binds use these fields, so an id
     * absent from the inflated layout leaves a null field that fails at first use.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        contentView = view.findViewById(R.id.msg_content);
        bubbleView = view.findViewById(R.id.msg_view);
        typeIcon = (ImageView) view.findViewById(R.id.type);
        avatarView = (ImageView) view.findViewById(R.id.msg_avatar);
        nicknameView = (TextView) view.findViewById(R.id.msg_nickname);
        nameView = (TextView) view.findViewById(R.id.file_name);
        fileSizeView = (TextView) view.findViewById(R.id.file_size);
        progressBar = (ProgressBar) view.findViewById(R.id.file_progress);
        fileStatusView = (ImageView) view.findViewById(R.id.file_status);
        animationView = (LottieAnimationView) view.findViewById(R.id.animation);
        transStatusView = (ImageView) view.findViewById(R.id.trans_status);
        failedView = (TextView) view.findViewById(R.id.child_item_failed);
        firstGroup = (Group) view.findViewById(R.id.group_first);
        firstThumb = (ImageView) view.findViewById(R.id.thumb_first);
        firstNameView = (TextView) view.findViewById(R.id.file_name_first);
        firstSizeView = (TextView) view.findViewById(R.id.file_size_first);
        secondGroup = (Group) view.findViewById(R.id.group_second);
        secondThumb = (ImageView) view.findViewById(R.id.thumb_second);
        secondNameView = (TextView) view.findViewById(R.id.file_name_second);
        secondSizeView = (TextView) view.findViewById(R.id.file_size_second);
        secondDivider = view.findViewById(R.id.divider_second);
        moreView = (TextView) view.findViewById(R.id.more_items);
        statusIcon = (ImageView) view.findViewById(R.id.msg_status);
    }

    @Override
    public void bind(AbstractMediaParam data, int position) {
        super.bind(data, position);
        // Data that is not a BatchMessage gets only the base binding; nothing below runs for it.
        if (!(data instanceof BatchMessage)) return;
        BatchMessage item = (BatchMessage) data;

        // Sent transfers flip the whole row to RTL so avatar and bubble sit on the opposite side
        // from received (LTR) ones.
        boolean isSender = item.getDirection() == DownloadItem.Direction.SEND;
        itemView.setLayoutDirection(isSender ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        bubbleView.setBackgroundResource(isSender ? R.drawable.chat_bubble_right_white : R.drawable.chat_bubble_white_left);
        // The share icon may be absent from the layout, so its right padding is set only when
        // found: common_5 for senders, 0 otherwise so a recycled row loses it.
        if (itemView.findViewById(R.id.share_icon) != null) {
            ImageView shareIcon = (ImageView) itemView.findViewById(R.id.share_icon);
            shareIcon.setPadding(0, 0, isSender ? (int) shareIcon.getContext().getResources().getDimension(R.dimen.common_5) : 0, 0);
        }
        // Any peer other than VIDEO or MUSIC keeps the generic folder icon.
        int type = R.drawable.folder_file_type_icon;
        switch (item.getPeer()) {
            case VIDEO:
                type = R.drawable.folder_video_type_icon;
                break;
            case MUSIC:
                type = R.drawable.folder_music_type_icon;
                break;
        }
        typeIcon.setImageResource(type);
        // Listeners are rebound on every bind because they capture this item; files are bound with
        // force true so a reused row always reloads both thumbnails.
        bindAvatar(item);
        bindClicks(item);
        bindStatusIcon(item);
        bindFiles(item, true);
        bindStatus(item);
    }

    /**
     * Cheaper refresh for state changes: it keeps direction, avatar and listeners from the last
     * bind and passes false, so thumbnails reload only for items not yet flagged downloaded.
     */
    @Override
    public void bindState(AbstractMediaParam data) {
        if (!(data instanceof BatchMessage)) return;
        BatchMessage item = (BatchMessage) data;
        bindFiles(item, false);
        bindStatus(item);
    }

    private void bindAvatar(BatchMessage item) {
        // A batch with null or empty items gets no avatar update.
        if (item.items == null || item.items.isEmpty()) return;
        SessionViewBinder.bindTaskAvatar(getImageLoader(), item, nicknameView, avatarView);
    }

    private void bindFiles(BatchMessage item, boolean firstTimeBind) {
        nameView.setText(TextUtils.isEmpty(item.getTask().getFile().getName()) ? "" : item.getTask().getFile().getName());
        // Both thumbnails get a fixed height of common_44, with width from the ratio: 16:9 for
        // video batches (about 1.78 times as wide as tall), square otherwise.
        int height = (int) itemView.getResources().getDimension(R.dimen.common_44);
        String ratio = item.getPeer() == MediaType.VIDEO ? "16:9" : "1:1";
        ((ConstraintLayout.LayoutParams) firstThumb.getLayoutParams()).height = height;
        ((ConstraintLayout.LayoutParams) firstThumb.getLayoutParams()).dimensionRatio = ratio;
        ((ConstraintLayout.LayoutParams) secondThumb.getLayoutParams()).height = height;
        ((ConstraintLayout.LayoutParams) secondThumb.getLayoutParams()).dimensionRatio = ratio;
        // Empty batch: both rows and the more label are hidden and cleared, so a reused row shows
        // no files left over from an earlier item.
        if (item.items.isEmpty()) {
            firstGroup.setVisibility(View.GONE);
            firstThumb.setImageResource(R.color.transparent);
            firstNameView.setText("");
            firstSizeView.setText("");

            secondGroup.setVisibility(View.GONE);
            secondThumb.setImageResource(R.color.transparent);
            secondNameView.setText("");
            secondSizeView.setText("");

            secondDivider.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        } else {
            firstGroup.setVisibility(View.VISIBLE);
            // A null entry at index 0 or 1 keeps its row visible but skips its thumbnail, name and
            // size.
            ShareFile.ShareFileItem fi = item.items.get(0);
            if (fi != null) {
                loadThumb(fi, firstTimeBind, firstThumb);
                bindName(fi, firstNameView);
                bindSize(item, fi, firstSizeView);
            }
            // Exactly one item: only the first row shows; the second row, divider and more label
            // are hidden and cleared.
            if (item.items.size() == 1) {
                secondGroup.setVisibility(View.GONE);
                secondThumb.setImageResource(R.color.transparent);
                secondNameView.setText("");
                secondSizeView.setText("");
                secondDivider.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
            } else {
                secondGroup.setVisibility(View.VISIBLE);
                fi = item.items.get(1);
                if (fi != null) {
                    loadThumb(fi, firstTimeBind, secondThumb);
                    bindName(fi, secondNameView);
                    bindSize(item, fi, secondSizeView);
                }
                // Beyond two items the rest are counted in the more label: 5 items show two rows
                // plus the peer-specific "more" string formatted with 3.
                if (item.items.size() > 2) {
                    secondDivider.setVisibility(View.VISIBLE);
                    moreView.setVisibility(View.VISIBLE);
                    int id = R.string.chat_trans_collection_files_more;
                    if (item.getPeer() == MediaType.VIDEO) {
                        id = R.string.chat_trans_collection_videos_more;
                    } else if (item.getPeer() == MediaType.MUSIC) {
                        id = R.string.chat_trans_collection_musics_more;
                    }
                    moreView.setText(moreView.getResources().getString(id, (item.items.size() - 2)));
                } else {
                    secondDivider.setVisibility(View.GONE);
                    moreView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Loads fi's path into imageView when forced or when fi is not yet flagged downloaded. Once
     * the file exists with non-zero length, the flag is set on the item itself, so later
     * non-forced refreshes skip it. A file still empty or missing is reloaded on every refresh
     * until it has content.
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
     * Null or empty names become "" before highlighting.
     */
    private void bindName(ShareFile.ShareFileItem fi, TextView tv) {
        tv.setText(HighlightHelper.highlight(String.valueOf(TextUtils.isEmpty(fi.getName()) ? "" : fi.getName())));
    }

    /**
     * Uses the item's recorded size. When that is 0, it falls back to the file on disk: the item's
     * own path for sent batches, or the task file's parent path plus "/" plus the item name for
     * received ones. If that file is absent, the size stays 0 and is shown formatted as such.
     */
    private void bindSize(BatchMessage item, ShareFile.ShareFileItem fi, TextView tv) {
        long total = fi.getSize();
        if (fi.getSize() == 0) {
            String filePath;
            if (item.getTask().getDirection() == DownloadItem.Direction.SEND){
                filePath = fi.getPath();
            } else {
                filePath = item.getTask().getFile().getParentPath() + "/" + fi.getName();
            }
            if (FileUtils.exists(filePath)) {
                total = CacheFile.of(filePath).length();
            }
        }
        tv.setText(NumberFormatter.formatSize(total));
    }

    /**
     * Sets the summary, then all five status views for the current state. Every case sets each
     * view's visibility, so a reused row never keeps views from another state.
     */
    private void bindStatus(TransferItem item) {
        TransferTask.TaskState status = item.getStatus();
        bindSummary(status, item);
        int icon = 0;
        switch (status) {
            case FAILED:
            case RETRY:
                transStatusView.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                icon = R.drawable.ic_msg_trans_retry;
                fileStatusView.setVisibility(View.VISIBLE);
                fileStatusView.setImageResource(R.drawable.chat_file_failed);

                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            case PROGRESSING:
                transStatusView.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                icon = R.drawable.ic_msg_trans_cancel;
                fileStatusView.setVisibility(View.GONE);

                // Percentage is getProgress2 over getCompletedBytes times 100: 250 of 1000 gives
                // 25. When getCompletedBytes is 0, the bar shows full at 100 instead of dividing.
                int progress = 100;
                if (item.getCompletedBytes() != 0) {
                    progress = (int) (item.getProgress2() * 100.0 / item.getCompletedBytes());
                }
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.VISIBLE);
                // Clears any secondary progress so the bar shows only the primary value.
                progressBar.setSecondaryProgress(0);
                break;
            case FINISHED:
                failedView.setVisibility(View.GONE);
                transStatusView.setVisibility(View.GONE);
                icon = 0;
                fileStatusView.setVisibility(View.VISIBLE);
                fileStatusView.setImageResource(R.drawable.chat_file_success);

                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            case CANCELED:
                failedView.setVisibility(View.VISIBLE);
                transStatusView.setVisibility(View.GONE);
                icon = 0;
                fileStatusView.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
            default:
                failedView.setVisibility(View.GONE);
                transStatusView.setVisibility(View.GONE);
                icon = 0;
                fileStatusView.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                break;
        }
        // Only FAILED/RETRY and PROGRESSING choose a drawable; other states hide transStatusView
        // and leave its icon as is.
        if (icon > 0) {
            ViewUtils.setIcon(transStatusView, icon);
        }
    }

    /**
     * Shows the count form once the state is FINISHED or progress has reached total, which
     * includes both being 0: the peer-specific collection string with the task count, then "/" and
     * the formatted total. Otherwise it shows progress "/" total. Every amount goes through
     * NumberFormatter.formatDateTimePair.
     */
    private void bindSummary(TransferTask.TaskState status, TransferItem item) {
        String summary;
        long progress = item.getProgress2();
        long total = item.getCompletedBytes();
        long count = item.getTask().getCount();
        if (status == TransferTask.TaskState.FINISHED || progress >= total) {
            int id = R.string.chat_trans_collection_files;
            if (item.getPeer() == MediaType.VIDEO) {
                id = R.string.chat_trans_collection_videos;
            } else if (item.getPeer() == MediaType.MUSIC) {
                id = R.string.chat_trans_collection_musics;
            }
            summary = fileSizeView.getResources().getString(id, count) + "/" + NumberFormatter.formatDateTimePair(fileSizeView.getContext(), total);
        } else {
            summary = NumberFormatter.formatDateTimePair(fileSizeView.getContext(), progress) + "/" + NumberFormatter.formatDateTimePair(fileSizeView.getContext(), total);
        }
        fileSizeView.setText(summary);
    }

    protected void bindClicks(final BatchMessage message) {
        // Only PROGRESSING (cancel) and FAILED or RETRY (retry) act on a tap. Every other state
        // ignores it.
        transStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null || message == null) return;
                // The state is read at tap time, not bind time, so the action matches what the row
                // currently shows.
                TransferTask.TaskState status = message.getStatus();
                if (status == null) return;
                if (status.equals(TransferTask.TaskState.PROGRESSING)) {
                    actionListener.onAction(ChatAction.ChatActionType.CANCEL, message);
                } else if (status.equals(TransferTask.TaskState.RETRY) || status.equals(TransferTask.TaskState.FAILED)) {
                    actionListener.onAction(ChatAction.ChatActionType.RETRY, message);
                }
            }
        });
        // A tap anywhere else on the row asks the listener to VIEW the batch, in any state.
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
        // The listener is attached even when the icon is GONE; a GONE view receives no taps.
        statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForward(item);
            }
        });
    }

    /**
     * Does nothing when no listener is attached.
     */
    private void onForward(BatchMessage item) {
        if (actionListener == null) return;
        actionListener.onAction(ChatAction.ChatActionType.FORWARD, item);
    }
}
