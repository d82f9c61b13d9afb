/*
 * Renders a video transfer entry with a thumbnail, duration label, highlighted name, size text,
 * progress bar, status icon, selection check box and operate button. bindHolder casts and reaches
 * the typed bindItem overload for a full bind, while the generic bindItem override only calls
 * updateStatus. The holder keeps its bound entry for the check-box listener, and taps toggle
 * selection while selectionMode.hasMore() is true or go to listener.onItemClick otherwise.
 * Transfer state from TransStateHelper, together with the outgoing flag, decides which controls
 * show and how the size text reads.
 */
package app.share;

import com.bumptech.glide.RequestManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.Priority;

/**
 * Binds video rows as view type 2. The overrides cast blindly, so only VideoViewHolder holders and
 * FileEntry items may reach this binder.
 */
public class VideoItemDelegate extends CollectionItemBinder {

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        // The casts select the typed overload, so a full bind runs rather than the status-only
        // path.
        bindItem((VideoViewHolder) holder, (FileEntry) item, position);
    }

    @Override
    public BaseViewHolder createHolder() {
        return createViewHolder();
    }

    @Override
    public void onClick(BaseViewHolder holder, Object item, int position) {
        onClick((VideoViewHolder) holder, (FileEntry) item, position);
    }

    /**
     * Keeps the request manager for the thumbnail, the callback target for toggle, click and
     * operate events, the transfer direction and the checker that switches selection mode.
     */
    public VideoItemDelegate(RequestManager context, DataSource<FileEntry> listener, boolean outgoing, CollectionAdapter.HasMoreChecker selectionMode) {
        this.context = context;
        this.listener = listener;
        this.selectionMode = selectionMode;
        this.outgoing = outgoing;
    }

    @Override
    public void bindItem(CollectionViewHolder holder, Object data, int position) {
        // Only the status views, size text and operate button are refreshed; thumbnail, duration,
        // name and check box stay as bound.
        bindStatus((VideoViewHolder) holder, (FileEntry) data, position);
    }

    public void bindStatus(VideoViewHolder holder, FileEntry item, int position) {
        holder.updateStatus(item);
    }

    public VideoViewHolder createViewHolder() {
        // Inflated from viewContext with no parent, so viewContext must be available before
        // holders are created.
        final View view = LayoutInflater.from(viewContext).inflate(getLayoutId(), null, false);
        return new VideoViewHolder(view);
    }

    public void bindItem(VideoViewHolder holder, final FileEntry item, int position) {
        holder.bind(item);
    }

    public void onClick(VideoViewHolder holder, FileEntry fileInfo, int position) {
        holder.onSelectClick(fileInfo);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.transfer_videos_item;
    }

    public class VideoViewHolder extends CollectionViewHolder {
        private ImageView videoView;
        private TextView durationView;
        private ImageView selectView;
        private TextView nameView;
        private TextView sizeView;
        private ProgressBar progressBar;
        private ImageView statusView;
        private FileEntry item;
        private ImageView operateView;//操作按钮


        /**
         * Private, yet the enclosing binder's createViewHolder can still call it; views are looked
         * up once here and reused on every rebind.
         */
        private VideoViewHolder(View view) {
            super(view);
            videoView = (ImageView) view.findViewById(R.id.video);
            durationView = (TextView) view.findViewById(R.id.video_duration);
            selectView = (ImageView) view.findViewById(R.id.select_iv);
            nameView = (TextView) view.findViewById(R.id.video_name);
            sizeView = (TextView) view.findViewById(R.id.file_size_tv);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            statusView = (ImageView) view.findViewById(R.id.status_iv);
            operateView = (ImageView) itemView.findViewById(R.id.operate_btn);
            // item is read at click time, so the toggle acts on the entry bound last and passes
            // null before any bind.
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(item);
                }
            });
        }

        public void bind(final FileEntry fileInfo) {
            item = fileInfo;
            // Outgoing entries always load from the local path; incoming ones use it only when the
            // transfer was stopped manually and FileUtils.isPreviewable accepts the path,
            // otherwise the remote URL.
            String pathUri = outgoing || (fileInfo.getTransStatus().isStoppedManually() && FileUtils.isPreviewable(fileInfo.getPath())) ? fileInfo.getPath() : fileInfo.getRemoteUrl();
            ImageLoadHelper.loadUrl(context, pathUri, videoView, R.drawable.common_video_default_icon, Priority.NORMAL, null);
            // The duration comes only from an VideoItem. For other tasks the label is hidden, so
            // a recycled row shows no stale value.
            if (fileInfo.getTransferTask() instanceof VideoItem) {
                durationView.setText(NumberFormatter.formatDuration(((VideoItem) fileInfo.getTransferTask()).getDuration()));
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.GONE);
            }
            nameView.setText(HighlightHelper.highlight(fileInfo.getTitle()));


            updateStatus(item);

            // The check box shows only in selection mode, but its icon is always reset so a
            // recycled row does not keep another entry's check state.
            selectView.setVisibility(selectionMode.hasMore() ? View.VISIBLE : View.GONE);
            selectView.setImageResource(MessageStateHelper.isSelected(item) ? R.drawable.common_check_on : R.drawable.common_check_off);

            // Attached again on each bind so the closure captures the current entry, not the one a
            // recycled row showed earlier.
            operateView.setOnClickListener(new View.OnClickListener() {//操作按钮监听
                @Override
                public void onClick(View view) {
                    onOperateClick(fileInfo);
                }
            });
        }

        /**
         * The button shows pause, start or retry depending on the state, but this one callback
         * fires for all of them, and only when a listener is set.
         */
        private void onOperateClick(FileEntry fileInfo) {//操作按钮监听
            if (listener != null) {
                listener.onItemOperate(fileInfo);
            }
        }

        private void toggleSelection(FileEntry fileInfo) {
            // The check icon is chosen after the listener call, from
            // MessageStateHelper.isSelected.
            listener.onItemToggle(fileInfo);
            selectView.setImageResource(MessageStateHelper.isSelected(fileInfo) ? R.drawable.common_check_on : R.drawable.common_check_off);
        }

        private void onSelectClick(FileEntry fileInfo) {
            // In selection mode a tap toggles like the check box; otherwise it is a plain click
            // for the listener.
            if (selectionMode.hasMore()) {
                toggleSelection(fileInfo);
            } else {
                listener.onItemClick(fileInfo);
            }
        }

        /**
         * progress is computed only in PROCESSING and PAUSE, the two states that show the bar.
         */
        public void updateStatus(FileEntry fileInfo) {//更新状态
            int progress = 0;

            switch (TransStateHelper.getChunkState(fileInfo, outgoing)) {//获取传输状态
                case IDLE:
                    operateView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.chat_file_idle);
                    progressBar.setVisibility(View.GONE);
                    showSize(fileInfo);
                    break;
                case PROCESSING:
                    operateView.setVisibility(View.VISIBLE);
                    operateView.setImageResource(R.drawable.ic_msg_trans_pause);

                    statusView.setVisibility(View.GONE);

                    // 300 of 1200 bytes gives 300 * 100 / 1200 = 25; a length of 0 or less leaves
                    // progress at 0 rather than dividing by zero.
                    if (fileInfo.getLength() > 0) {
                        progress = (int) (fileInfo.getProgress() * 100 / fileInfo.getLength());
                    }

                    progressBar.setVisibility(View.VISIBLE); // 显示已传输进度条
                    progressBar.setProgress(progress);
                    progressBar.setSecondaryProgress(0);

                    showProcessingSize(fileInfo);//显示进度
                    break;
                case PAUSE:
                    operateView.setVisibility(View.VISIBLE);
                    operateView.setImageResource(R.drawable.ic_msg_trans_start);

                    statusView.setVisibility(View.GONE);

                    if (fileInfo.getLength() > 0) {
                        progress = (int) (fileInfo.getProgress() * 100 / fileInfo.getLength());
                    }

                    progressBar.setVisibility(View.VISIBLE);//显示已有进度条
                    // Paused rows fill only the secondary track, the reverse of PROCESSING, so the
                    // two read differently at the same percentage.
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(progress);

                    showPausedSize(fileInfo);//显示进度
                    break;
                case SUCCESS:
                    operateView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.chat_file_success);
                    progressBar.setVisibility(View.GONE);
                    showSize(fileInfo);
                    break;
                case FAILED:
                    operateView.setVisibility(View.VISIBLE);
                    operateView.setImageResource(R.drawable.ic_msg_trans_retry);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.chat_file_failed);
                    // Only incoming rows hide the bar on failure; an outgoing row keeps the bar's
                    // visibility from its previous state, so it stays shown if it was PROCESSING
                    // or PAUSE.
                    if (!outgoing) {
                        progressBar.setVisibility(View.GONE);
                    }
                    showSize(fileInfo);
                    break;
                // Any other state is drawn exactly like IDLE.
                default:
                    operateView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.chat_file_idle);
                    progressBar.setVisibility(View.GONE);
                    showSize(fileInfo);
                    break;
            }
        }

        private void showProcessingSize(FileEntry fileInfo) {//显示进度
            // A speed of 0 while processing shows the waiting text instead of byte counts.
            if (fileInfo.getTransStatus().speed == 0) {//等待中
                sizeView.setText(viewContext.getString(R.string.download_waiting));
            } else {
                long currentLength = fileInfo.getProgress();
                long length = fileInfo.getLength();

                // An overshooting count is clamped to one below the total, so 5000 of 4096 shows
                // as 4095/4096 and the row never reads as complete while running.
                if (currentLength > length) {
                    currentLength = length - 1;
                }

                String text = NumberFormatter.formatDateTimePair(sizeView.getContext(), currentLength)
                        + "/" + NumberFormatter.formatDateTimePair(sizeView.getContext(), length);

                sizeView.setText(text);
            }
        }

        /**
         * Same clamping as showProcessingSize but with no speed check, so a paused row always
         * shows counts.
         */
        private void showPausedSize(FileEntry fileInfo) {
            long currentLength = fileInfo.getProgress();
            long length = fileInfo.getLength();
            if (currentLength > length) {
                currentLength = length - 1;
            }

            String text = NumberFormatter.formatDateTimePair(sizeView.getContext(), currentLength)
                    + "/" + NumberFormatter.formatDateTimePair(sizeView.getContext(), length);

            sizeView.setText(text);
        }

        private void showSize(FileEntry fileInfo) {
            // Shows only the total length, used by IDLE, SUCCESS, FAILED and the default state.
            sizeView.setText("" + NumberFormatter.formatDateTimePair(sizeView.getContext(), fileInfo.getLength()));
        }
    }
}
