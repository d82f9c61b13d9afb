/*
 * Renders TransferItem rows of view type 3 for file transfers. Each bind refreshes the operate
 * button, icon, progress and status icon, the cancelled label and the name and size text from the
 * item's current status and byte counts. It also re-attaches the operate click handler. Clicking
 * the row opens a finished item through the ChatAction loader with a VIEW action. The operate
 * button sends CANCEL while progressing or RETRY when retry is pending. Nothing is sent when no
 * loader was given.
 */
package app.share;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class TransferFilesItem extends BaseShareItemBinder<TransferItem, TransferFilesItem.FilesItemHolder> {
    public TransferFilesItem(RequestManager host, ChatAction loader) {
        this.host = host;
        this.loader = loader;
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.transfer_files_item;
    }

    @Override
    public FilesItemHolder createHolder() {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        return new FilesItemHolder(view);
    }

    @Override
    public void bindHolder(FilesItemHolder holder, TransferItem item, int position) {
        holder.bind(item);
    }

    @Override
    public void onClick(FilesItemHolder holder, TransferItem item, int position) {
        // With no loader, row clicks are ignored.
        if (null == loader) {
            return;
        }
        // Only finished items open; clicks in any other state do nothing.
        if (item.getStatus().equals(TransferTask.TaskState.FINISHED)) {
            loader.onAction(ChatAction.ChatActionType.VIEW, item);
        }
    }

    public class FilesItemHolder extends ShareItemViewHolder {
        /**
         * common views
         */
        private TextView fileNameText;
        private TextView fileSizeText;
        private ImageView fileIconView;
        private ImageView statusIcon;

        /**
         * controlled views
         */
        private ProgressBar progressBar;
        private ImageView operateButton;
        private TextView failedText;

        public FilesItemHolder(View itemView) {
            super(itemView);

            fileNameText = findView(R.id.file_name_tv);
            fileSizeText = findView(R.id.file_size_tv);
            fileIconView = findView(R.id.file_icon_iv);
            statusIcon = findView(R.id.status_iv);
            progressBar = findView(R.id.progress_bar);
            operateButton = itemView.findViewById(R.id.operate_btn);
            failedText = itemView.findViewById(R.id.child_item_failed);
        }

        /**
         * Every bind sets each controlled view again, because holders are reused across items with
         * different states.
         */
        public void bind(TransferItem  item) {
            updateOperateButton(item);
            loadIcon(item);
            updateProgress(item);
            updateFailedText(item);
            bindText(item);
            setOperateClick(item);
        }

        private void loadIcon(TransferItem item) {
            ImageLoader.loadTransferIcon(host, item, fileIconView, false);
        }

        private void bindText(TransferItem item) {
            /**
             * special handle for collection item
             */
            CharSequence fileName;
            // The name follows the task's kind, while the count prefix below follows
            // item.isCollection(). For example, a collection named "Album" with count 3 shows
            // "Album (3)".
            if (item.getTask().getKind() == DownloadItem.MessageKind.COLLECTION) {
                String count = "(" + item.getTask().getCollection().getCount() + ")";
                SpannableString sps = new SpannableString(item.getTask().getCollection().getName() + " " + count);
                int color = Color.parseColor("#757575");
                // Both spans cover only the trailing count: for "Album (3)" that is the last three
                // characters "(3)", drawn grey and at 12dp.
                sps.setSpan(new ForegroundColorSpan(color), sps.length() - count.length(), sps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sps.setSpan(new AbsoluteSizeSpan(12, true), sps.length() - count.length(), sps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                fileName = sps;
            }else {
                fileName = item.getTask().getItem().getName();
            }
            fileNameText.setText(fileName);

            String prefix = "";
            if (item.isCollection()) {
                // For a collection, a prefix such as "5 " followed by the content type name for
                // the item's peer and a space is put before the size.
                prefix = item.getCount() + " " + FileInfoFactory.getContentTypeName(itemView.getContext(), item.getPeer()) + " ";
            }
            String progress = SizeFormatter.formatSize(item.getProgress2());
            String total = SizeFormatter.formatSize(item.getCompletedBytes());
            // When getProgress2 equals getCompletedBytes, only one size is shown. Otherwise the
            // text has the form "progress/total", with getCompletedBytes as the total.
            String sizeText = item.getProgress2() == item.getCompletedBytes() ?
                    prefix + progress: prefix + progress + "/" + total;
            fileSizeText.setText(sizeText);
        }

        private void updateOperateButton(final TransferItem item) {
            // res stays 0 for every state without an icon, so the image is left untouched when the
            // button is hidden.
            int res = 0;
            switch (item.getStatus()) {
                case RETRY:
                    operateButton.setVisibility(View.VISIBLE);
                    res = R.drawable.ic_msg_trans_retry;
                    break;
                case PROGRESSING:
                    operateButton.setVisibility(View.VISIBLE);
                    res = R.drawable.ic_msg_trans_cancel;
                    break;
                case CANCELED:
                case FAILED:
                case FINISHED:
                default:
                    operateButton.setVisibility(View.GONE);
            }
            if (res > 0) {
                ViewUtils.setImageRes(operateButton, res);
            }
        }

        private void updateFailedText(TransferItem item) {
            TransferTask.TaskState state = item.getStatus();
            // Only CANCELED shows the failed text. A state that falls to default leaves the
            // visibility from the previous bind of this reused holder.
            switch (state) {
                case FINISHED:
                case PROGRESSING:
                case FAILED:
                case RETRY:
                    failedText.setVisibility(View.GONE);
                    break;
                case CANCELED:
                    failedText.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        private void updateProgress(TransferItem item) {
            int progress;
            // The percentage uses getCompletedBytes as the divisor: 512 of 2048 gives (int)(512 *
            // 100 / 2048) = 25. A zero divisor gives 100 to avoid dividing by zero.
            if (item.getCompletedBytes() != 0) {
                progress = (int)(item.getProgress2() * 100d / item.getCompletedBytes());
            } else {
                progress = 100;
            }

            // cases are ordinals of TransferTask.TaskState
            switch (item.getStatus().ordinal()) {
                default:
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.chat_file_success);
                    break;
                case 1: case 4:
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.chat_file_failed);
                    break;
                case 2:
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case 0:
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
            }
        }

        protected void setOperateClick(TransferItem item) {
            // The status is read when the click happens, not at bind time, so the action matches
            // the item's state at that moment.
            operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null == loader) {
                        return;
                    }
                    TransferTask.TaskState state = item.getStatus();
                    if (state.equals(TransferTask.TaskState.PROGRESSING)) { // cancel
                        loader.onAction(ChatAction.ChatActionType.CANCEL, item);
                    } else if (state.equals(TransferTask.TaskState.RETRY)) {
                        loader.onAction(ChatAction.ChatActionType.RETRY, item);
                    }
                }
            });
        }
    }

}
