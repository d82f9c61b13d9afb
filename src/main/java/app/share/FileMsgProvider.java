/*
 * Binds a chat message that carries a single file into a list row, showing the file name, size,
 * icon, an optional video badge and a transfer indicator. bindHolder leads to bindMessage for a
 * full bind, and bindData leads to updateMessage for a lighter refresh that redraws only the send
 * status and the transfer indicator. The indicator is driven by TransStateHelper.getState and
 * shown by switching four views on and off. Tapping it asks for storage permissions, then starts
 * the transfer, calls TaskFacade.resume or calls TaskFacade.suspend, depending on the chunk state.
 * Tapping the bubble hands the message to the listener.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class FileMsgProvider
        extends AbstractItemBinder
{
    /**
     * Glide request manager handed to every holder created by createHolder.
     */
    protected RequestManager host;
    /**
     * Handed to every holder at creation and used again when the bubble is tapped.
     */
    public FavoriteActionListener listener;

    @Override
    public void bindHolder(BaseViewHolder holder, Object data, int position) {
        // The casts require this binder to receive only FileMsgViewHolder holders and ChatMessage
        // data; any other type throws ClassCastException.
        bindMessage((FileMsgViewHolder) holder, (ChatMessage) data, position);
    }

    @Override
    public void bindData(BaseViewHolder holder, Object data, int position) {
        updateMessage((FileMsgViewHolder) holder, (ChatMessage) data, position);
    }

    public FileMsgProvider(RequestManager host, FavoriteActionListener listener) {
        this.host = host;
        this.listener = listener;
    }

    /**
     * The holder gets the binder's shared items list before bind and updateDividers run, so both
     * see the current list.
     */
    public void bindMessage(FileMsgViewHolder holder, ChatMessage msg, int position) {
        // update to bind with new content
        holder.setMessages(items);
        holder.bind(msg, position);
        holder.updateDividers(msg);
    }

    /**
     * Refreshes only the status parts; the text, icon and click listeners set in bind are left as
     * they are, so this relies on an earlier full bind of the same holder.
     */
    public void updateMessage(FileMsgViewHolder holder, ChatMessage msg, int position) {
        holder.updateContent(msg, position);
    }

    public FileMsgViewHolder createHolder() {
        // Inflating with a null parent drops the layout params of the XML root, which is why
        // explicit RecyclerView params are set just below.
        View root = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        // Full width and content height, so the row spans the list and grows with the bubble.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(lp);
        return new FileMsgViewHolder(root, host, listener);
    }

    @Override
    public int getViewType() {
        // Row type for single-file messages; in this package the folder binder returns 5 and the
        // group notice binder returns 7.
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_msg_holder_file;
    }

    public class FileMsgViewHolder
            extends MessageViewHolder2
    {
        /**
         * Field initializers run after the superclass constructor returns, so findView already has
         * the inflated itemView to search.
         */
        private TextView fileNameView = (TextView) findView(R.id.file_name);
        private ImageView fileIconView = (ImageView) findView(R.id.file_icon);
        private TextView fileSizeView = (TextView) findView(R.id.file_size);
        /**
         * Shows determinate progress while PROCESSING and the paused percentage as secondary
         * progress while PAUSE.
         */
        private ProgressBar progressView2 = (ProgressBar) findView(R.id.file_progress);
        private LottieAnimationView animationView = (LottieAnimationView) findView(R.id.animation);
        private ImageView statusView2 = (ImageView) findView(R.id.file_status);
        private ImageView transStatusView = (ImageView) findView(R.id.trans_status);
        private ImageView videoStartIcon = (ImageView) findView(R.id.video_start_icon);

        /**
         * The refresh path redraws the send status and then the transfer indicator, in that order.
         */
        public void updateContent(ChatMessage msg, int position) {
            updateStatus(msg);
            onStatusClick(msg);
        }

        public FileMsgViewHolder(View itemView, RequestManager host, FavoriteActionListener favoriteListener) {
            super(itemView, host, favoriteListener);
        }

        @Override
        public void bind(final ChatMessage msg, int pos) {
            super.bind(msg, pos);
            // A null message stops after the superclass bind and leaves every file-specific view
            // untouched.
            if (msg == null) {
                return;
            }

            // Raw type 4 shows the video start badge; other types hide it and set its image to
            // transparent so a recycled row shows no old badge.
            if (msg.getRawType() == 4) {
                videoStartIcon.setVisibility(View.VISIBLE);
                videoStartIcon.setImageResource(R.drawable.ic_msg_video);
            } else {
                videoStartIcon.setVisibility(View.GONE);
                videoStartIcon.setImageResource(R.color.transparent);
            }

            // Unfinished messages get the right-hand white bubble and all others the left one.
            messageView.setBackgroundResource(msg.isUnfinished()
                    ? R.drawable.chat_bubble_right_white : R.drawable.chat_bubble_white_left);

            // The listeners are created again on every bind so that they capture the message now
            // shown rather than one from an earlier use of the recycled holder.
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentClick2(msg);
                }
            });
            transStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStatusClick2(msg);
                }
            });

            // Requires msg.getFileInfo() to be non-null; in this holder only onStatusClick2 checks
            // it.
            fileNameView.setText(HighlightHelper.formatFileName(msg.getFileInfo().getTitle()));
            // The "" + turns the formatted length into the String passed to setText.
            fileSizeView.setText("" + NumberFormatter.formatDateTimePair(fileSizeView.getContext(), msg.getFileInfo().getLength()));
            FileIconLoader.loadFileImage(imageLoader, msg.getFileInfo(), fileIconView, msg.isQueued());

            // The transfer indicator is drawn last, after the name, size and icon are set.
            onStatusClick(msg);
        }

        @Override
        protected void updateStatus(ChatMessage msg) {
            super.updateStatus(msg);
            // for msgStatus
            if (msg.getStatus() == ChatMessage.MsgStatus.FAILED) {
                // A failed message keeps whatever the superclass status drawing set.
                return;
            }
            // Only a sent message gets the forward icon, and tapping it goes to the superclass
            // onContentClick; statuses other than FAILED and SUCCEED keep only the superclass
            // drawing.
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

        /**
         * Each branch sets the visibility of all four indicator views, so no visibility is carried
         * over from the message the row showed before.
         */
        private void onStatusClick(ChatMessage msg) {
            FileEntry file = msg.getFileInfo();
            TransStateHelper.FolderState transState = TransStateHelper.getState(msg);
            switch (transState) {
                case IDLE:
                    transStatusView.setVisibility(View.VISIBLE);
                    transStatusView.setImageResource(R.drawable.ic_msg_trans_idle);
                    statusView2.setVisibility(View.GONE);
                    progressView2.setVisibility(View.GONE);
                    animationView.setVisibility(View.GONE);
                    break;
                case SUCCESS:
                    transStatusView.setVisibility(View.GONE);
                    statusView2.setVisibility(View.VISIBLE);
                    statusView2.setImageResource(R.drawable.chat_file_success);
                    progressView2.setVisibility(View.GONE);
                    animationView.setVisibility(View.GONE);
                    break;
                case FAILED:
                    transStatusView.setVisibility(View.VISIBLE);
                    transStatusView.setImageResource(R.drawable.ic_msg_trans_retry);
                    statusView2.setVisibility(View.VISIBLE);
                    statusView2.setImageResource(R.drawable.chat_file_failed);
                    progressView2.setVisibility(View.GONE);
                    animationView.setVisibility(View.GONE);
                    break;
                case PROCESSING:
                    statusView2.setVisibility(View.GONE);
                    // The pause button appears only once the message itself has status SUCCEED;
                    // before that the button is hidden while the transfer runs.
                    if (msg.getStatus() != ChatMessage.MsgStatus.SUCCEED) {
                        transStatusView.setVisibility(View.GONE);
                    } else {
                        transStatusView.setVisibility(View.VISIBLE);
                        transStatusView.setImageResource(R.drawable.ic_msg_trans_pause);
                    }

                    int progress = 0;
                    // The length check prevents division by zero; a zero length leaves progress at
                    // 0, which is then raised to 5.
                    if (file.getLength() > 0) {
                        // Example: 250 of 1000 gives 250 * 100 / 1000 = 25; 30 of 1000 gives 3,
                        // which the next step raises to 5.
                        progress = (int) (file.getProgress() * 100 / file.getLength());
                    }
                    // always show at least 5%
                    if (progress < 5) {
                        progress = 5;
                    }
                    progressView2.setProgress(progress);
                    progressView2.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.VISIBLE);
                    // Clears any secondary progress left from a PAUSE drawing so that only the
                    // live bar shows.
                    progressView2.setSecondaryProgress(0);
                    break;
                case PAUSE:
                    transStatusView.setVisibility(View.VISIBLE);
                    transStatusView.setImageResource(R.drawable.ic_msg_trans_start);
                    statusView2.setVisibility(View.GONE);
                    // The paused percentage goes into secondary progress, for example 400 of 800
                    // gives 50.
                    int secondaryProgress = 0;
                    if (file.getLength() > 0) {
                        secondaryProgress = (int) (file.getProgress() * 100 / file.getLength());
                    }
                    progressView2.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.GONE);
                    progressView2.setSecondaryProgress(secondaryProgress);
                    break;
                // Any other state is drawn the same way as IDLE.
                default:
                    transStatusView.setVisibility(View.VISIBLE);
                    transStatusView.setImageResource(R.drawable.ic_msg_trans_idle);
                    statusView2.setVisibility(View.GONE);
                    progressView2.setVisibility(View.GONE);
                    animationView.setVisibility(View.GONE);
            }
        }

        /**
         * A tap on the bubble does nothing when no listener was supplied.
         */
        private void onContentClick2(ChatMessage msg) {
            if (listener != null) {
                listener.onItemAdded(msg);
            }
        }

        private void onStatusClick2(final ChatMessage msg) {
            if (msg == null || msg.getFileInfo() == null) {
                return;
            }

            // Requesting permissions needs an Activity, so rows in any other context ignore the
            // tap.
            if (!(itemView.getContext() instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) itemView.getContext();

            PermissionManager.getInstance().request(
                    activity, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback()
            {
                @Override
                public void onGranted() {
                    Logger.info("FolderMsgViewHolder", "STORAGE_PERMISSION onGranted");

                    // The state is read again inside the callback, through getChunkState using the
                    // file info and the queued flag, so the action matches the state at the moment
                    // the permission is granted.
                    TransStateHelper.FolderState transState = TransStateHelper.getChunkState(msg.getFileInfo(), msg.isQueued());
                    switch (transState) {
                        case IDLE:
                            startDownload(msg);
                            break;

                        // For PAUSE and FAILED, a queued message goes to pauseDownload and one
                        // that isn't queued goes to startDownload; SUCCESS and any other state do
                        // nothing.
                        case PAUSE:
                        case FAILED:
                            if (msg.isQueued()) {
                                pauseDownload(msg);
                            } else {
                                startDownload(msg);
                            }
                            break;

                        case PROCESSING:
                            stopTransfer(msg);
                            break;
                    }
                }

                @Override
                public void onDenied(String permission) {
                    // A denial is only logged, and no transfer action is taken.
                    Logger.info("FolderMsgViewHolder", "STORAGE_PERMISSION onDenied");
                }
            });
        }

        private void stopTransfer(final ChatMessage msg) {
            // Runs the suspend as a background task whose name carries the message id.
            TaskRunner.execute(new TaskRunner.NamedTask("stop trans msg: " + msg.getMessageId()) {
                @Override
                public void doWork() {
                    TaskFacade.suspend(msg);
                }
            });
        }

        /**
         * Runs TaskFacade.resume for the message as a background task.
         */
        private void pauseDownload(final ChatMessage msg) {
            TaskRunner.execute(new TaskRunner.NamedTask("pause download") {
                @Override
                public void doWork() {
                    TaskFacade.resume(msg);
                }
            });
        }

        private void startDownload(final ChatMessage msg) {
            if (!(itemView.getContext() instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) itemView.getContext();
            // The toast is shown right after the download request, and its variant follows
            // isUnfinished.
            DownloadHelper.startDownloadTask(activity, msg, -1, null);
            DownloadToast.showTransferStartTip(itemView.getContext(), msg.isUnfinished());
        }
    }
}
