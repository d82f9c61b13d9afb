/*
 * Binds chat messages that carry a folder of files into a RecyclerView row: a nine-cell thumbnail
 * grid, the folder name, a size or progress line and transfer controls. On each bind the provider
 * hands the shared item list to the holder, binds the message, updates the dividers and then binds
 * the footer status. Transfer state is computed in a TaskRunner callback's run step and applied in
 * its onFinished step, but only if the holder still shows the same message. Taps go to the page
 * router, the favorite listener, the base holder's content click, and TaskFacade or
 * DownloadHelper.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.widget.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Priority;

public class FolderMsgProvider2 extends AbstractItemBinder<ChatMessage, FolderMsgProvider2.FolderMsgHolder> {
    protected RequestManager host;
    public FavoriteActionListener listener;

    @Override
    public FolderMsgHolder createHolder() {
        return createHolderView();
    }

    /**
     * The first argument, named listener, is the Glide RequestManager kept as host and passed to
     * every holder; the second is the favorite listener.
     */
    public FolderMsgProvider2(RequestManager listener, FavoriteActionListener listener2) {
        this.host = listener;
        this.listener = listener2;
    }

    /**
     * The holder receives the provider's whole item list before bind runs, and dividers are
     * updated from the same message after bind.
     */
    public void bindMessage(FolderMsgHolder holder, ChatMessage message, int position) {
        holder.setMessages(items);
        holder.bind(message, position);
        holder.updateDividers(message);
    }

    public void bindExtra(FolderMsgHolder holder, ChatMessage message, int position) {
        holder.bindFooter(message, position);
    }

    @Override
    public void bindHolder(FolderMsgHolder holder, ChatMessage message, int position) {
        bindMessage(holder, message, position);
        bindExtra(holder, message, position);
    }

    public FolderMsgHolder createHolderView() {
        // Inflating with a null parent means the layout's root params are not applied, so row
        // params are set here: full width, height wrapping content.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new FolderMsgHolder(view, host, listener);
    }

    @Override
    public int getViewType() {
        // The holder's bind proceeds only for messages whose raw type equals this same value, 6.
        return 6;
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_msg_holder_photos_folder;
    }

    public class FolderMsgHolder extends MessageViewHolder2 {
        /**
         * Last message that passed bind's guard. The async status callback compares against it to
         * drop results meant for a recycled row, and the grid loader reads thumbnails from it.
         */
        private ChatMessage message;

        private TextView fileNameText;
        private TextView fileSizeText;
        private ProgressBar progressBar;
        private ImageView statusIcon;
        private LottieAnimationView animationView;
        private ImageView transStatusIcon;

        /**
         * Set from isQueued on each folder bind. The image loader uses it to prefer an existing
         * local file over the remote URL.
         */
        public boolean isSelf;
        private NineGridView nineGridView;



        public FolderMsgHolder(View v, RequestManager requestManager, FavoriteActionListener listener) {
            super(v, requestManager, listener);
            nineGridView = (NineGridView) itemView.findViewById(R.id.nine_grid_view);
            fileNameText = (TextView) findView(R.id.file_name);
            fileSizeText = (TextView) findView(R.id.file_size);
            progressBar = (ProgressBar) findView(R.id.file_progress);
            statusIcon = (ImageView) findView(R.id.file_status);
            animationView = (LottieAnimationView) findView(R.id.animation);
            transStatusIcon = (ImageView) findView(R.id.trans_status);

            // The loader is set once per holder and reads the holder's current message at display
            // time, so rebinding does not replace it.
            nineGridView.setImageLoader(new NineGridImageLoader());
        }

        public void bindFooter(ChatMessage message, int position) {
            updateStatus(message);
            updateFileStatus(message);
        }

        @Override
        public void bind(final ChatMessage message, int position) {
            super.bind(message, position);
            // A null message, any other raw type, or missing folder info returns early. In that
            // case views keep their previous binding and the stored message is not updated.
            if (message == null || message.getRawType() != 6 || message.getFolderInfo() == null) {
                return;
            }

            this.message = message;
            isSelf = message.isQueued();
            // The bubble drawable depends on isUnfinished, not on isSelf.
            if (message.isUnfinished()) {
                messageView.setBackgroundResource(R.drawable.chat_bubble_right_white);
            } else {
                messageView.setBackgroundResource(R.drawable.chat_bubble_white_left);
            }
            // Listeners are replaced on every bind and capture this call's message, so a recycled
            // row acts on the message it now shows.
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(message);
                }
            });
            transStatusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTransStatusClick(message);
                }
            });
            fileNameText.setText(message.getFolderInfo().getName());

            // Rebuilds the grid adapter for this message, then schedules the size and progress
            // refresh.
            onStatusClick(message);
            updateFileStatus(message);
        }

        @Override
        protected void updateStatus(final ChatMessage message) {
            super.updateStatus(message);
            // Failed messages keep whatever the base class set, and statuses other than succeeded
            // fall through unchanged. Only succeeded messages get the forward icon, wired to
            // onContentClick.
            if (message.getStatus() == ChatMessage.MsgStatus.FAILED) {
                return;
            }
            if (message.getStatus() == ChatMessage.MsgStatus.SUCCEED) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.chat_msg_forward_icon);
                statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onContentClick(message);
                    }
                });
            }
        }

        private void onStatusClick(ChatMessage message) {
            // Called only after bind's guard, so folder info is non-null when the loop reads it.
            if (message == null) {
                return;
            }
            // Creates one ImageIndexItem per folder item, holding only its index; the loader
            // resolves the file later from the stored message. The overflow count is the item
            // count minus grid capacity: 12 items in a 9-cell grid gives 3, and fewer items give a
            // negative value.
            List<NineGridItem> list = new ArrayList<>();
            for (int i = 0; i < message.getFolderInfo().getItems().size(); i++) {
                list.add(new ImageIndexItem(i));
            }
            FolderImageAdapter adapter = new FolderImageAdapter(nineGridView.getContext(), message, list);
            adapter.setOverflowCount(message.getFolderInfo().getItemCount() - nineGridView.getMaxSize());
            nineGridView.setAdapter(adapter);
        }

        private void updateFileStatus(final ChatMessage data) {
            final ChatMessage message = data;
            TaskRunner.execute(new TaskRunner.TaskCallback() {
                // These fields carry the results from run to onFinished on the same callback
                // instance.
                private TransStateHelper.FolderState state;
                private long transferred;
                private long total;
                @Override
                public void run() {
                    state = TransStateHelper.resolveFolderState(message);
                    transferred = message.getTranStatus().transferred;
                    total = message.getSize();
                    // A zero size becomes 1, so the percentage divisions below never divide by
                    // zero. For example, 0 transferred of size 0 gives 0 over 1.
                    total = total != 0 ? total : 1;
                }

                @Override
                public void onFinished(Exception e) {
                    // The holder may have been rebound to another message while the task ran.
                    // Comparing ids discards such a stale result.
                    if (FolderMsgHolder.this.message.getMessageId() != message.getMessageId()) {
                        return;
                    }
                    // Success and idle show the item-count text plus the total size. Every other
                    // state shows transferred over total, both formatted with
                    // NumberFormatter.formatDateTimePair.
                    if (state == TransStateHelper.FolderState.SUCCESS || state == TransStateHelper.FolderState.IDLE) {
                        String totalFileSize = FolderMsgProvider2.this.context.getResources().getString(R.string.chat_trans_collection_files, message.getFolderInfo().getItemCount());
                        fileSizeText.setText(totalFileSize + "/" + NumberFormatter.formatDateTimePair(fileSizeText.getContext(), total));
                    } else {
                        fileSizeText.setText(NumberFormatter.formatDateTimePair(fileSizeText.getContext(), transferred) + "/" + NumberFormatter.formatDateTimePair(fileSizeText.getContext(), total));
                    }
                    if (Logger.debugEnabled) {
                        Logger.debug("FoldMsgProvider", " updateFileStatus: " + state + ", " + transferred + "/" + total);
                    }
                    switch (state) {
                        case IDLE:
                            transStatusIcon.setVisibility(View.VISIBLE);
                            transStatusIcon.setImageResource(R.drawable.ic_msg_trans_idle);
                            statusIcon.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            animationView.setVisibility(View.GONE);

                            break;
                        case PROCESSING:
                            statusIcon.setVisibility(View.GONE);

                            // The pause icon appears only once the message itself has succeeded;
                            // otherwise the control stays hidden while processing.
                            if (message.getStatus() != ChatMessage.MsgStatus.SUCCEED) {
                                transStatusIcon.setVisibility(View.GONE);
                            } else {
                                transStatusIcon.setVisibility(View.VISIBLE);
                                transStatusIcon.setImageResource(R.drawable.ic_msg_trans_pause);
                            }

                            // The percent is floored at 5 so a just-started transfer still shows a
                            // visible bar. For example, 1 of 40 units gives 2, which is shown as
                            // 5, while 30 of 40 gives 75.
                            long progress = Math.max(5, transferred * 100L / total);
                            progressBar.setProgress((int) progress);
                            progressBar.setVisibility(View.VISIBLE);
                            animationView.setVisibility(View.VISIBLE);
                            progressBar.setSecondaryProgress(0);

                            break;
                        case PAUSE:
                            transStatusIcon.setVisibility(View.VISIBLE);
                            transStatusIcon.setImageResource(R.drawable.ic_msg_trans_start);
                            statusIcon.setVisibility(View.GONE);
                            // When paused, the primary bar is reset and progress moves to the
                            // secondary bar; 10 of 40 gives 25.
                            progressBar.setProgress(0);
                            progressBar.setVisibility(View.VISIBLE);
                            animationView.setVisibility(View.GONE);

                            long secondaryProgress = transferred * 100L / total;
                            progressBar.setSecondaryProgress((int) secondaryProgress);

                            break;
                        case SUCCESS:
                            transStatusIcon.setVisibility(View.GONE);
                            statusIcon.setVisibility(View.VISIBLE);
                            statusIcon.setImageResource(R.drawable.chat_file_success);
                            progressBar.setVisibility(View.GONE);
                            animationView.setVisibility(View.GONE);

                            break;

                        case FAILED:
                            transStatusIcon.setVisibility(View.VISIBLE);
                            transStatusIcon.setImageResource(R.drawable.ic_msg_trans_retry);
                            statusIcon.setVisibility(View.VISIBLE);
                            statusIcon.setImageResource(R.drawable.chat_file_failed);
                            progressBar.setVisibility(View.GONE);
                            animationView.setVisibility(View.GONE);

                            break;
                        default:
                            transStatusIcon.setVisibility(View.VISIBLE);
                            transStatusIcon.setImageResource(R.drawable.ic_msg_trans_idle);
                            statusIcon.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            animationView.setVisibility(View.GONE);

                            break;
                    }
                }
            });
        }

        private void onItemClick(ChatMessage message) {
            if (listener != null) {
                listener.onItemAdded(message);
            }
        }

        private void onTransStatusClick(final ChatMessage message) {
            if (message == null) {
                return;
            }
            // Transfer actions run only after storage permission is granted. A denial does
            // nothing.
            PermissionManager.getInstance().request((Activity) itemView.getContext(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // The state is resolved afresh at tap time rather than taken from the last
                    // displayed state.
                    TransStateHelper.FolderState state = TransStateHelper.resolveFolderState(message);
                    // matched by the ordinal of the transfer state
                    switch (state.ordinal()) {
                        case 0:
                            downloadFile(message);
                            trackClick("/Start");
                            break;
                        case 1:
                            pauseTransfer(message);
                            trackClick("/Pause");
                            break;
                        case 3:
                        case 4:
                            retryTransfer(message);
                            trackClick("/Retry");
                            break;
                    }
                }

                @Override
                public void onDenied(String denied) {
                }
            });

        }

        private void pauseTransfer(final ChatMessage message) {
            // The task is named with the message id and runs through TaskRunner rather than inline
            // in the click handler.
            TaskRunner.execute(new TaskRunner.NamedTask("stop trans msg: " + message.getMessageId()) {
                @Override
                public void run() {
                    TaskFacade.suspend(message);
                }
            });
        }

        private void retryTransfer(final ChatMessage message) {
            // Queued messages are handed to TaskFacade.resume. Others start a new download.
            if (message.isQueued()) {
                openFile(message);
            } else {
                downloadFile(message);
            }
        }

        private void openFile(ChatMessage message) {
            TaskFacade.resume(message);
        }

        private void downloadFile(final ChatMessage message) {
            // A download needs an Activity. When the row's context is anything else, the tap is
            // dropped.
            if (!(itemView.getContext() instanceof Activity)) {
                return;
            }
            // Once the download is clicked, the callback shows the transfer-start tip, passing
            // whether the message is queued.
            DownloadHelper.startDownloadTask((Activity) itemView.getContext(), message, -1, new DownloadHelper.OnDownloadClickListener() {
                @Override
                public void clickDownload() {
                    DownloadToast.showTransferStartTip(itemView.getContext(), message.isQueued());
                }
            });
        }

        private void trackClick(String postfix) {
            // LinkedHashMap keeps the property order. The path segments are appended in order:
            // /Collection, the action postfix, then /0.
            LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
            props.put("type", "photo");
            Tracker.clickVe(PathBuilder.createFrom("/Collection").append(postfix).append("/0").build(), null, props);
        }

        public class FolderImageAdapter extends NineGridBaseAdapter {
            public ChatMessage message;

            public FolderImageAdapter(Context context, ChatMessage message, List<NineGridItem> co) {
                super(context, co);
                this.message = message;
            }

            @Override
            protected void onItemClick(Context context, NineGridView nineGridView, int index, List<NineGridItem> list) {
                // A tap on the last grid cell (index maxSize - 1) opens the folder page, as does
                // any index outside the item list. Other cells open the single item at their
                // index. For example, in a 9-cell grid index 8 opens the folder page.
                if (FolderMsgHolder.this.nineGridView.getMaxSize() != index + 1 && message != null && index >= 0 && index < message.getFolderInfo().getItems().size()) {
                    PageRouterHolder.getRouter().openGroupInfoPageWithCode(context, message, index);
                } else {
                    PageRouterHolder.getRouter().openGroupFilesPage(context, message);
                }
            }
        }

        public class ImageIndexItem implements NineGridItem {
            public int index;

            public ImageIndexItem(int index) {
                this.index = index;
            }
        }

        class NineGridImageLoader implements NineGridView.ImageLoader {
            private NineGridImageLoader() {
            }

            @Override
            public void displayImage(Context context, ImageView imageView, NineGridItem item) {
                // Items of other types, and indexes outside the current message's list, are
                // ignored and leave the ImageView as it was.
                if (!(item instanceof ImageIndexItem)) {
                    return;
                }
                ImageIndexItem indexItem = (ImageIndexItem) item;
                if (message == null || message.getFolderInfo() == null || message.getFolderInfo().getItems() == null || indexItem.index < 0 || indexItem.index >= message.getFolderInfo().getItems().size()) {
                    return;
                }

                FileEntry entry = message.getFileAt(indexItem.index);

                String path;

                // The sender's local copy is used while that file exists; otherwise the image
                // loads from the remote URL.
                if (isSelf && FileUtils.exists(entry.getPath())) {
                    path = entry.getPath();
                } else {
                    path = entry.getRemoteUrl();
                }

                // Thumbnails are center-cropped first and then rounded by the common_3 dimension,
                // because MultiTransformation applies them in order.
                RoundedCorners roundedCorners = new RoundedCorners((int) itemView.getContext().getResources().getDimension(R.dimen.common_3));
                MultiTransformation multi = new MultiTransformation<>(new CenterCrop(), roundedCorners);
                ImageLoadHelper.loadUrl(imageLoader, path, imageView, R.drawable.common_photo_default_icon, Priority.NORMAL, multi);
            }
        }
    }
}
