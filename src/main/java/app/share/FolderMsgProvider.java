/*
 * Binds a chat message that carries a folder of files: a type icon, the folder name, previews of
 * the first two files, a "more" line, totals and a transfer indicator. bind sets the fixed
 * content, then onStatusClick lays out the previews, then updateFileStatus works out the folder
 * state and sizes on a background task and applies them in onComplete. currentMessage holds the
 * message last bound, so a background result that arrives after the holder was rebound for another
 * message is dropped. bindData leads to updateContent, which redraws the send status and reruns
 * the background status pass. Tapping the transfer button asks for storage permission, resolves
 * the folder state again, starts, toggles or suspends the transfer and reports the click to
 * Tracker.
 */
package app.share;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;

import java.util.LinkedHashMap;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class FolderMsgProvider
        extends AbstractItemBinder
{
    /**
     * Glide request manager handed to every holder.
     */
    protected RequestManager host;
    /**
     * Handed to every holder at creation and used when the bubble is tapped.
     */
    public FavoriteActionListener listener;

    @Override
    public void bindHolder(BaseViewHolder holder, Object data, int position) {
        // The casts require this binder to receive only FolderMsgViewHolder holders and
        // ChatMessage data.
        bindMessage((FolderMsgViewHolder) holder, (ChatMessage) data, position);
    }

    @Override
    public void bindData(BaseViewHolder holder, Object data, int position) {
        updateMessage((FolderMsgViewHolder) holder, (ChatMessage) data, position);
    }

    public FolderMsgProvider(RequestManager host, FavoriteActionListener listener) {
        this.host = host;
        this.listener = listener;
    }

    /**
     * The holder gets the shared items list before bind and updateDividers run.
     */
    public void bindMessage(FolderMsgViewHolder holder, ChatMessage msg, int position) {
        // update to bind with new content
        holder.setMessages(items);
        holder.bind(msg, position);
        holder.updateDividers(msg);
    }

    public void updateMessage(FolderMsgViewHolder holder, ChatMessage msg, int position) {
        // Refresh path without re-laying out the preview rows; it relies on an earlier full bind
        // of this holder.
        holder.updateContent(msg, position);
    }

    public FolderMsgViewHolder createHolder() {
        // Inflating with a null parent drops the XML root params, so full-width, content-height
        // RecyclerView params are set explicitly.
        View root = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(lp);
        return new FolderMsgViewHolder(root, host, listener);
    }

    @Override
    public int getViewType() {
        // Row type for folder messages, distinct from 4 (single file) and 7 (group notice) in this
        // package.
        return 5;
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_msg_holder_folder;
    }

    public class FolderMsgViewHolder
            extends MessageViewHolder2
    {
        /**
         * Field initializers run after the superclass constructor, so findView searches the
         * already inflated itemView.
         */
        private ImageView typeIcon = (ImageView) findView(R.id.type);
        private TextView fileNameView = (TextView) findView(R.id.file_name);
        private TextView fileSizeView = (TextView) findView(R.id.file_size);
        private ProgressBar progressView3 = (ProgressBar) findView(R.id.file_progress);
        private ImageView statusView3 = (ImageView) findView(R.id.file_status);
        private LottieAnimationView animationView = (LottieAnimationView) findView(R.id.animation);
        private ImageView transStatusView = (ImageView) findView(R.id.trans_status);

        /**
         * Each Group shows or hides one preview row (thumbnail, name, size) as a unit.
         */
        private Group firstGroup = (Group) findView(R.id.group_first);
        private ImageView firstThumb = (ImageView) findView(R.id.thumb_first);
        private TextView firstNameView = (TextView) findView(R.id.file_name_first);
        private TextView firstSizeView = (TextView) findView(R.id.file_size_first);

        private Group secondGroup = (Group) findView(R.id.group_second);
        private ImageView secondThumb = (ImageView) findView(R.id.thumb_second);
        private TextView secondNameView = (TextView) findView(R.id.file_name_second);
        private TextView secondSizeView = (TextView) findView(R.id.file_size_second);

        private View secondDivider = findView(R.id.divider_second);
        private TextView moreItemsView = (TextView) findView(R.id.more_items);

        /**
         * Set in bind only after its guards pass; onComplete compares against it to discard
         * results for a message this holder no longer shows.
         */
        private ChatMessage currentMessage;

        public void updateContent(ChatMessage msg, int position) {
            updateStatus(msg);
            updateFileStatus(msg);
        }

        public FolderMsgViewHolder(View itemView, RequestManager host, FavoriteActionListener favoriteListener) {
            super(itemView, host, favoriteListener);
        }

        @Override
        public void bind(final ChatMessage msg, int pos) {
            super.bind(msg, pos);
            // Only raw type 6 messages with folder info are drawn; anything else stops after the
            // superclass bind and leaves currentMessage unchanged.
            if (msg == null || msg.getRawType() != 6 || msg.getFolderInfo() == null) {
                return;
            }
            currentMessage = msg;

            messageView.setBackgroundResource(msg.isUnfinished()
                    ? R.drawable.chat_bubble_right_white : R.drawable.chat_bubble_white_left);
            // Listeners are recreated each bind so that they capture the message now shown.
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentClick3(msg);
                }
            });
            transStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStatusClick3(msg);
                }
            });

            // Folders default to the file icon; only VIDEO and MUSIC override it.
            int typeRes = R.drawable.folder_file_type_icon;
            switch (msg.getFolderInfo().getType()) {
                case VIDEO:
                    typeRes = R.drawable.folder_video_type_icon;
                    break;

                case MUSIC:
                    typeRes = R.drawable.folder_music_type_icon;
                    break;
            }
            typeIcon.setImageResource(typeRes);

            fileNameView.setText(msg.getFolderInfo().getName());
            // The preview rows are laid out at once, and the sizes and indicator follow later from
            // the background pass.
            onStatusClick(msg);
            updateFileStatus(msg);
        }

        @Override
        protected void updateStatus(ChatMessage msg) {
            super.updateStatus(msg);
            // for msgStatus
            if (msg.getStatus() == ChatMessage.MsgStatus.FAILED) {
                return;
            }
            if (msg.getStatus() == ChatMessage.MsgStatus.SUCCEED) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.chat_msg_forward_icon);
                statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onContentClick(msg);
                    }
                });
            }
        }

        private void onStatusClick(ChatMessage msg) {
            // Both thumbnails get a fixed height of the common_44 dimension and a dimension ratio
            // of 16:9 for video folders or 1:1 otherwise.
            int size = (int) itemView.getResources().getDimension(R.dimen.common_44);
            String ratio = msg.getFolderInfo().getType() == MediaType.VIDEO
                    ? "16:9" : "1:1";
            ((ConstraintLayout.LayoutParams) firstThumb.getLayoutParams()).height = size;
            ((ConstraintLayout.LayoutParams) firstThumb.getLayoutParams()).dimensionRatio = ratio;
            ((ConstraintLayout.LayoutParams) secondThumb.getLayoutParams()).height = size;
            ((ConstraintLayout.LayoutParams) secondThumb.getLayoutParams()).dimensionRatio = ratio;

            // Requires getItems() to be non-null; an empty list hides both rows, the divider and
            // the "more" line, and clears their text and images.
            List<FileEntry> files = msg.getFolderInfo().getItems();
            if (files.isEmpty()) {
                firstGroup.setVisibility(View.GONE);
                firstThumb.setImageResource(R.color.transparent);
                firstNameView.setText("");
                firstSizeView.setText("");
                secondGroup.setVisibility(View.GONE);
                secondThumb.setImageResource(R.color.transparent);
                secondNameView.setText("");
                secondSizeView.setText("");
                secondDivider.setVisibility(View.GONE);
                moreItemsView.setVisibility(View.GONE);
                return;
            }

            // first
            firstGroup.setVisibility(View.VISIBLE);
            // A null first entry leaves the row visible but skips filling it.
            FileEntry firstInfo = files.get(0);
            if (firstInfo != null) {
                FileIconLoader.loadFileImage(imageLoader, firstInfo, firstThumb, msg.isQueued());
                firstNameView.setText(HighlightHelper.formatFileName(firstInfo.getTitle()));
                setSizeText(firstInfo, firstSizeView);
            }
            // The row count follows getItemCount() rather than the list size; a count of 1 hides
            // and clears the second row.
            if (msg.getFolderInfo().getItemCount() == 1) {
                secondGroup.setVisibility(View.GONE);
                secondThumb.setImageResource(R.color.transparent);
                secondNameView.setText("");
                secondSizeView.setText("");
                secondDivider.setVisibility(View.GONE);
                moreItemsView.setVisibility(View.GONE);
                return;
            }

            // second
            secondGroup.setVisibility(View.VISIBLE);
            // With a count of two or more, the list must hold at least two entries or get(1)
            // throws.
            FileEntry secondInfo = files.get(1);
            if (secondInfo != null) {
                FileIconLoader.loadFileImage(imageLoader, secondInfo, secondThumb, msg.isQueued());
                secondNameView.setText(HighlightHelper.formatFileName(secondInfo.getTitle()));
                setSizeText(secondInfo, secondSizeView);
            }
            // The "more" line counts the files beyond the two previews, for example 7 items show
            // 5.
            if (msg.getFolderInfo().getItemCount() > 2) {
                secondDivider.setVisibility(View.VISIBLE);
                moreItemsView.setVisibility(View.VISIBLE);

                moreItemsView.setText(moreItemsView.getResources().getString(
                        R.string.chat_trans_collection_files_more,
                        msg.getFolderInfo().getItemCount() - 2));
            } else {
                secondDivider.setVisibility(View.GONE);
                moreItemsView.setVisibility(View.GONE);
            }
        }

        /**
         * Null arguments are ignored, and the text is chosen from the file's transfer status.
         */
        private void setSizeText(FileEntry fileInfo, TextView sizeView) {
            if (fileInfo == null || sizeView == null) {
                return;
            }
            // Without a transfer status, after a manual stop, or with state 0, only the total
            // length is shown.
            if (fileInfo.getTransStatus() == null || fileInfo.getTransStatus().isStoppedManually()
                    || fileInfo.getTransStatus().state == 0) {
                sizeView.setText(NumberFormatter.formatDateTimePair(sizeView.getContext(),
                        fileInfo.getLength()));
                return;
            }

            // Otherwise the text reads done/total, both formatted, for example progress 300 and
            // length 1200 appear as the two formatted values separated by '/'.
            long done = fileInfo.getProgress();
            long total = fileInfo.getLength();
            sizeView.setText(NumberFormatter.formatDateTimePair(sizeView.getContext(), done)
                    + '/' + NumberFormatter.formatDateTimePair(sizeView.getContext(), total));
        }

        private void updateFileStatus(final ChatMessage msg) {
            // The state and sizes are gathered in doInBackground and kept in the callback's own
            // fields until onComplete applies them to the views.
            TaskRunner.executeWithCallback(new TaskRunner.TaskCallback() {
                private TransStateHelper.FolderState state;
                private long doneSize;
                private long totalSize;

                @Override
                public void doInBackground() {
                    state = TransStateHelper.resolveFolderState(msg);
                    // Requires getTranStatus() to be non-null.
                    doneSize = msg.getTranStatus().transferred;
                    totalSize = msg.getSize();
                    // A zero total becomes 1 so the percentage divisions below cannot divide by
                    // zero; 0 done of 0 then gives 0 * 100 / 1 = 0.
                    if (totalSize == 0) {
                        totalSize = 1;
                    }
                }

                @Override
                public void onComplete(Exception error) {
                    // Drops the result when the holder has been rebound to a different message in
                    // the meantime.
                    if (currentMessage.getMessageId() != msg.getMessageId()) {
                        return;
                    }

                    // Refreshes the per-file size text for one or two preview rows; a count of 0
                    // refreshes none.
                    if (msg.getFolderInfo().getItemCount() == 1) {
                        setSizeText(msg.getFolderInfo().getItems().get(0), firstSizeView);
                    } else if (msg.getFolderInfo().getItemCount() >= 2) {
                        setSizeText(msg.getFolderInfo().getItems().get(0), firstSizeView);
                        setSizeText(msg.getFolderInfo().getItems().get(1), secondSizeView);
                    }

                    // Finished and idle folders show the file-count text and the total size, and
                    // other states show done/total.
                    if (state == TransStateHelper.FolderState.SUCCESS || state == TransStateHelper.FolderState.IDLE) {
                        // The string comes from the outer binder's context.
                        String filesTips = FolderMsgProvider.this.context.getResources().getString(R.string.chat_trans_collection_files, msg.getFolderInfo().getItemCount());
                        fileSizeView.setText(filesTips + '/'
                                + NumberFormatter.formatDateTimePair(fileSizeView.getContext(), totalSize));
                    } else {
                        fileSizeView.setText(NumberFormatter.formatDateTimePair(fileSizeView.getContext(), doneSize)
                                + '/' + NumberFormatter.formatDateTimePair(fileSizeView.getContext(), totalSize));
                    }

                    // The state and byte counts are logged only when debug logging is on.
                    if (Logger.debugEnabled) {
                        Logger.debug("FoldMsgProvider", " updateFileStatus: "
                                + state + ", " + doneSize + '/' + totalSize);
                    }
                    // Each branch sets the visibility of all four indicator views, so nothing
                    // carries over from an earlier message.
                    switch (state) {
                        case SUCCESS:
                            transStatusView.setVisibility(View.GONE);
                            statusView3.setVisibility(View.VISIBLE);
                            statusView3.setImageResource(R.drawable.chat_file_success);
                            progressView3.setVisibility(View.GONE);
                            animationView.setVisibility(View.GONE);
                            break;

                        case FAILED:
                            transStatusView.setVisibility(View.VISIBLE);
                            transStatusView.setImageResource(R.drawable.ic_msg_trans_retry);
                            statusView3.setVisibility(View.VISIBLE);
                            statusView3.setImageResource(R.drawable.chat_file_failed);
                            progressView3.setVisibility(View.GONE);
                            animationView.setVisibility(View.GONE);
                            break;

                        case PAUSE:
                            transStatusView.setVisibility(View.VISIBLE);
                            transStatusView.setImageResource(R.drawable.ic_msg_trans_start);
                            statusView3.setVisibility(View.GONE);
                            // Pausing resets the primary bar to 0 and shows the done percentage as
                            // secondary, for example 250 of 1000 gives 25.
                            progressView3.setProgress(0);
                            progressView3.setVisibility(View.VISIBLE);
                            animationView.setVisibility(View.GONE);
                            long secondaryProgress = doneSize * 100 / totalSize;
                            progressView3.setSecondaryProgress((int) secondaryProgress);
                            break;

                        case IDLE:
                            transStatusView.setVisibility(View.VISIBLE);
                            transStatusView.setImageResource(R.drawable.ic_msg_trans_idle);
                            statusView3.setVisibility(View.GONE);
                            progressView3.setVisibility(View.GONE);
                            animationView.setVisibility(View.GONE);
                            break;

                        case PROCESSING:
                            statusView3.setVisibility(View.GONE);
                            // The pause button is shown only when the message itself has status
                            // SUCCEED.
                            if (msg.getStatus() != ChatMessage.MsgStatus.SUCCEED) {
                                transStatusView.setVisibility(View.GONE);
                            } else {
                                transStatusView.setVisibility(View.VISIBLE);
                                transStatusView.setImageResource(R.drawable.ic_msg_trans_pause);
                            }

                            // Computed in long and then cast; 30 of 1000 gives 3, which is raised
                            // to the 5 percent floor.
                            long progress = doneSize * 100 / totalSize;
                            if (progress < 5) {
                                progress = 5;
                            }
                            progressView3.setProgress((int) progress);
                            progressView3.setVisibility(View.VISIBLE);
                            animationView.setVisibility(View.VISIBLE);
                            // Clears any secondary progress left by a PAUSE drawing.
                            progressView3.setSecondaryProgress(0);
                            break;

                        default:
                            transStatusView.setVisibility(View.VISIBLE);
                            transStatusView.setImageResource(R.drawable.ic_msg_trans_idle);
                            statusView3.setVisibility(View.GONE);
                            progressView3.setVisibility(View.GONE);
                            animationView.setVisibility(View.GONE);
                    }
                }
            });
        }

        private void onContentClick3(ChatMessage msg) {
            // A tap does nothing when no listener was supplied.
            if (listener != null) {
                listener.onItemAdded(msg);
            }
        }

        private void onStatusClick3(final ChatMessage msg) {
            if (msg == null) {
                return;
            }

            // The context is cast without a check, so this path requires the row to live in an
            // Activity.
            Activity activity = (Activity) itemView.getContext();
            PermissionManager.getInstance().request(activity, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // The state is resolved again once the permission is granted, so the action
                    // matches the state at that moment; SUCCESS and any other state do nothing and
                    // report nothing.
                    TransStateHelper.FolderState state = TransStateHelper.resolveFolderState(msg);
                    switch (state) {
                        case IDLE:
                            startDownload(msg);
                            reportClick("/Start", msg);
                            break;
                        case PAUSE:
                            toggleDownload(msg);
                            reportClick("/Start", msg);
                            break;
                        case PROCESSING:
                            stopTransfer(msg);
                            reportClick("/Pause", msg);
                            break;
                        case FAILED:
                            toggleDownload(msg);
                            reportClick("/Retry", msg);
                            break;
                    }
                }

                @Override
                public void onDenied(String permission) {
                }
            });
        }

        private void stopTransfer(final ChatMessage msg) {
            // The suspend runs as a background task named with the message id.
            TaskRunner.execute(new TaskRunner.NamedTask("stop trans msg: " + msg.getMessageId()) {
                @Override
                public void doWork() {
                    TaskFacade.suspend(msg);
                }
            });
        }

        /**
         * Queued messages go to pauseDownload and the others to startDownload.
         */
        private void toggleDownload(ChatMessage msg) {
            if (msg.isQueued()) {
                pauseDownload(msg);
            } else {
                startDownload(msg);
            }
        }

        private void pauseDownload(ChatMessage msg) {
            // Calls TaskFacade.resume on the calling thread, unlike stopTransfer, which goes
            // through TaskRunner.
            TaskFacade.resume(msg);
        }

        private void startDownload(final ChatMessage msg) {
            if (!(itemView.getContext() instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) itemView.getContext();
            // The start tip appears only when DownloadHelper calls clickDownload back, and its
            // variant follows isQueued.
            DownloadHelper.startDownloadTask(activity, msg, -1, new DownloadHelper.OnDownloadClickListener() {
                @Override
                public void clickDownload() {
                    DownloadToast.showTransferStartTip(itemView.getContext(), msg.isQueued());
                }
            });
        }

        private void reportClick(String type, ChatMessage msg) {
            // Nothing is reported for a null message or one without folder info.
            if (msg == null) {
                return;
            }
            if (msg.getFolderInfo() == null) {
                return;
            }

            LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
            // Media type defaults to "file"; only VIDEO and MUSIC map to "video" and "music".
            String mediaType = "file";
            switch (msg.getFolderInfo().getType()) {
                case VIDEO:
                    mediaType = "video";
                    break;

                case MUSIC:
                    mediaType = "music";
                    break;
            }
            attributes.put("type", mediaType);
            // The path is built from "/Collection", then the action segment, then "/0"; a pause on
            // a music folder sends "/Pause" with type=music.
            Tracker.clickVe(PathBuilder.createFrom("/Collection").append(type).append("/0").build(), null, attributes);
        }
    }
}
