/*
 * Renders one transfer entry as a list row with name, icon, size text, selection check box, status
 * icon, progress bar and operate button. The adapter-facing overrides cast and forward: bindHolder
 * reaches the typed bindItem overload for a full bind, while the generic bindItem override only
 * refreshes the transfer status. The inner holder keeps its current FileEntry so the check-box
 * listener can toggle it. Row taps toggle selection while selectionMode reports hasMore(), and
 * otherwise go to listener.onItemClick. The state from TransStateHelper, read with the outgoing
 * flag, decides which controls show and how the size text reads.
 */
package app.share;

import com.bumptech.glide.RequestManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Binds transfer rows of view type 3 into the file list layout. Every override casts blindly, so
 * the adapter must hand this binder only FileViewHolder holders and FileEntry items.
 */
public class FileItemDelegate extends CollectionItemBinder {

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        // The casts make Java pick the typed bindItem overload below at compile time, which stores
        // the entry and does a full bind; the generic bindItem override is not involved here.
        bindItem((FileViewHolder) holder, (FileEntry) item, position);
    }

    @Override
    public BaseViewHolder createHolder() {
        return createViewHolder();
    }

    @Override
    public void onClick(BaseViewHolder holder, Object item, int position) {
        onClick((FileViewHolder) holder, (FileEntry) item, position);
    }

    @Override
    public void bindItem(CollectionViewHolder holder, Object data, int position) {
        // Unlike bindHolder, this only refreshes the transfer-status views through updateStatus,
        // leaving title, icon and check box as they were last bound.
        bindStatus((FileViewHolder) holder, (FileEntry) data, position);
    }

    /**
     * Keeps the request manager used for the icon, the callback target for toggle, click and
     * operate events, the transfer direction passed to the icon loader and state helper, and the
     * checker whose hasMore() result switches rows into selection mode.
     */
    public FileItemDelegate(RequestManager context, DataSource<FileEntry> listener, boolean outgoing, CollectionAdapter.HasMoreChecker selectionMode) {
        this.context = context;
        this.listener = listener;
        this.selectionMode = selectionMode;
        this.outgoing = outgoing;
    }

    public FileViewHolder createViewHolder() {
        // The row is inflated from viewContext with no parent, so viewContext has to be available
        // by the time the first holder is created.
        final View view = LayoutInflater.from(viewContext).inflate(getLayoutId(), null, false);
        return new FileViewHolder(view);
    }

    public void onClick(FileViewHolder holder, final FileEntry fileInfo, int position) {
        holder.onSelectClick(fileInfo);
    }

    public void bindItem(FileViewHolder holder, final FileEntry item, int position) {
        // bind also assigns item, so after either call the check-box listener acts on this entry.
        holder.setItem(item);
        holder.bind(item);
    }

    public void bindStatus(FileViewHolder holder, FileEntry item, int position) {
        holder.updateStatus(item);
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.transfer_files_item;
    }

    public class FileViewHolder extends CollectionViewHolder {
        private FileEntry item;
        /**
         * Field initializers run after the superclass constructor and before the constructor body,
         * so every view is looked up by the time the click listener is attached.
         */
        private TextView fileNameView = (TextView) findViewById(R.id.file_name_tv);
        private TextView fileSizeView = (TextView) findViewById(R.id.file_size_tv);
        private ImageView fileIconView = (ImageView) findViewById(R.id.file_icon_iv);
        private ImageView statusView = (ImageView) findViewById(R.id.status_iv);
        private ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        private ImageView selectView = (ImageView) findViewById(R.id.select_iv);
        private ImageView operateView = (ImageView) itemView.findViewById(R.id.operate_btn);

        public FileViewHolder(View itemView) {
            super(itemView);
            // The listener reads the item field at click time, not when attached, so it acts on
            // whichever entry was bound last; before any bind or setItem it passes null.
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(item);
                }
            });
        }

        public void setItem(FileEntry item) {
            this.item = item;
        }

        /**
         * The check icon is chosen after the listener runs, from MessageStateHelper.isSelected, so
         * it shows whatever selection state the toggle left behind.
         */
        private void toggleSelection(FileEntry fileInfo) {
            if (listener != null)
                listener.onItemToggle(fileInfo);
            selectView.setImageResource(MessageStateHelper.isSelected(fileInfo) ? R.drawable.common_check_on : R.drawable.common_check_off);
        }

        /**
         * While selectionMode.hasMore() is true a row tap behaves like the check box; otherwise it
         * is reported to the listener as a plain click.
         */
        private void onSelectClick(FileEntry fileInfo) {
            if (selectionMode.hasMore()) {
                toggleSelection(fileInfo);
            } else {
                listener.onItemClick(fileInfo);
            }
        }

        public void bind(final FileEntry fileInfo) {
            item = fileInfo;
            fileNameView.setText(fileInfo.getTitle());
            FileIconLoader.loadFileIcon(context, fileInfo, fileIconView, outgoing);
            // The check box shows only in selection mode, but its icon is set either way so a
            // recycled row does not keep another entry's check state.
            selectView.setVisibility(selectionMode.hasMore() ? View.VISIBLE : View.GONE);
            selectView.setImageResource(MessageStateHelper.isSelected(fileInfo) ? R.drawable.common_check_on : R.drawable.common_check_off);
            updateStatus(item);
            // Attached again on every bind so the closure captures the current entry; a recycled
            // row never operates on the entry it showed before.
            operateView.setOnClickListener(new View.OnClickListener() {//操作按钮监听
                @Override
                public void onClick(View view) {
                    onOperateClick(fileInfo);
                }
            });
        }

        /**
         * Every branch sets operateView, statusView and progressBar visibility plus the size text,
         * so nothing from a previous state or a recycled row carries over.
         */
        public void updateStatus(FileEntry fileInfo) {
            int progress = 0;
            // Percentage for the bar: 512 of 2048 bytes gives 512 * 100 / 2048 = 25. A length of 0
            // or less leaves progress at 0 and avoids dividing by zero.
            if (fileInfo.getLength() > 0) {
                progress = (int) (fileInfo.getProgress() * 100 / fileInfo.getLength());
            }
            switch (TransStateHelper.getChunkState(fileInfo, outgoing)) {//获取传输状态
                case IDLE://排队中，等待
                    operateView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.chat_file_idle);
                    progressBar.setVisibility(View.GONE);//进度条隐藏
                    showSize(fileInfo);
                    break;
                case PROCESSING://传输中
                    operateView.setVisibility(View.VISIBLE);
                    operateView.setImageResource(R.drawable.ic_msg_trans_pause);
                    statusView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE); // 显示已传输进度条
                    progressBar.setProgress(progress);
                    // Processing fills the primary track and clears the secondary one; PAUSE below
                    // does the reverse, so the two states look different at the same percentage.
                    progressBar.setSecondaryProgress(0);
                    showProcessingSize(fileInfo);//显示进度
                    break;
                case PAUSE://暂停传输
                    operateView.setVisibility(View.VISIBLE);
                    operateView.setImageResource(R.drawable.ic_msg_trans_start);
                    statusView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);//显示已有进度条
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(progress);
                    showPausedSize(fileInfo);
                    break;
                case SUCCESS://上传/下载成功
                    operateView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.chat_file_success);
                    progressBar.setVisibility(View.GONE);
                    showSize(fileInfo);
                    break;
                case FAILED://上传/下载失败
                    operateView.setVisibility(View.VISIBLE);
                    operateView.setImageResource(R.drawable.ic_msg_trans_retry);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.chat_file_failed);
                    progressBar.setVisibility(View.GONE);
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

        /**
         * The operate button shows pause, start or retry depending on the state set in
         * updateStatus, but this same callback fires for all of them.
         */
        private void onOperateClick(FileEntry fileInfo) {//操作按钮监听
            if (listener != null) {
                listener.onItemOperate(fileInfo);
            }
        }

        private void showProcessingSize(FileEntry fileInfo) {//显示进度
            // A speed of 0 while processing shows the waiting text instead of byte counts.
            if (fileInfo.getTransStatus().speed == 0) {//等待中
                fileSizeView.setText(viewContext.getString(R.string.download_waiting));
            } else {
                long currentLength = fileInfo.getProgress();
                long length = fileInfo.getLength();
                // An overshooting count is clamped to one below the total, so 2050 of 2048 shows
                // as 2047/2048 and a running transfer never reads as complete.
                if (currentLength > length) {
                    currentLength = length - 1;
                }

                String text = NumberFormatter.formatDateTimePair(viewContext, currentLength)
                        + "/" + NumberFormatter.formatDateTimePair(viewContext, length);

                fileSizeView.setText(text);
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

            String text = NumberFormatter.formatDateTimePair(viewContext, currentLength)
                    + "/" + NumberFormatter.formatDateTimePair(viewContext, length);

            fileSizeView.setText(text);
        }

        private void showSize(FileEntry fileInfo) {
            // Shows only the total length, formatted with the size view's own context.
            fileSizeView.setText("" + NumberFormatter.formatDateTimePair(fileSizeView.getContext(), fileInfo.getLength()));
        }
    }

}
