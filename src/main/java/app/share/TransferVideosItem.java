/*
 * Renders TransferItem rows of view type 2 for video transfers. Each bind refreshes the operate
 * button, thumbnail, progress bar and status icon, the cancelled label, and the name, size and
 * duration text from the item's current state. It also re-attaches the operate click handler. A
 * row click opens a finished item with a VIEW action through the ChatAction loader. The operate
 * button sends CANCEL while progressing or RETRY when retry is pending. No action is sent when no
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

public class TransferVideosItem extends BaseShareItemBinder<TransferItem, TransferVideosItem.VideosItemHolder> {
    /**
     * host is the Glide manager used to load thumbnails, and loader receives the VIEW, CANCEL and
     * RETRY actions; it may be null.
     */
    public TransferVideosItem(RequestManager host, ChatAction loader) {
        this.host = host;
        this.loader = loader;
    }

    @Override
    public int getViewType() {
        // Type 2 matches TransferItemAdapter.getViewType, which returns 2 for the VIDEO media
        // type.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.transfer_videos_item;
    }

    @Override
    public VideosItemHolder createHolder() {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        return new VideosItemHolder(view);
    }

    @Override
    public void bindHolder(VideosItemHolder holder, TransferItem item, int position) {
        holder.bind(item);
    }

    @Override
    public void onClick(VideosItemHolder holder, TransferItem item, int position) {
        // Without a loader, row clicks are ignored.
        if (null == loader) {
            return;
        }
        // Only finished items open; rows in any other state do nothing on click.
        if (item.getStatus().equals(TransferTask.TaskState.FINISHED)) {
            loader.onAction(ChatAction.ChatActionType.VIEW, item);
        }
    }

    public class VideosItemHolder extends ShareItemViewHolder {
        /**
         * common views
         */
        private ImageView videoView;
        private TextView durationView;
        private TextView nameView;
        private TextView sizeView;
        private ImageView statusIcon;

        /**
         * controlled views
         */
        private ProgressBar progressBar;
        private ImageView operateButton;
        private TextView failedText;

        /**
         * The constructor is private, but createHolder can still call it because the holder is an
         * inner class of this binder.
         */
        private VideosItemHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.video);
            durationView = itemView.findViewById(R.id.video_duration);
            nameView = itemView.findViewById(R.id.video_name);
            sizeView = itemView.findViewById(R.id.file_size_tv);
            progressBar = itemView.findViewById(R.id.progress_bar);
            statusIcon = itemView.findViewById(R.id.status_iv);
            operateButton = itemView.findViewById(R.id.operate_btn);
            failedText = itemView.findViewById(R.id.child_item_failed);

        }

        /**
         * Every controlled view is set on each bind, because a reused holder may still show the
         * state of a previous item.
         */
        public void bind(TransferItem item) {
            updateOperateButton(item);
            loadThumbnail(item);
            updateProgress(item);
            updateFailedText(item);
            bindText(item);
            setOperateClick(item);
        }

        private void loadThumbnail(TransferItem item) {
            ImageLoader.loadTransferIcon(host, item, videoView, false);
        }

        private void bindText(TransferItem item) {
            /**
             * special handle for collection item
             */
            CharSequence fileName;
            // Unlike the file row, both the name and the prefix here depend on
            // item.isCollection(). For example, a collection named "Trip" with count 4 shows "Trip
            // (4)".
            if (item.isCollection()) {
                String count = "(" + item.getTask().getCollection().getCount() + ")";
                SpannableString sps = new SpannableString(item.getTask().getCollection().getName() + " " + count);
                int color = Color.parseColor("#757575");
                // The spans cover only the trailing count: for "Trip (4)", the characters "(4)"
                // are drawn grey and at 12dp.
                sps.setSpan(new ForegroundColorSpan(color), sps.length() - count.length(), sps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sps.setSpan(new AbsoluteSizeSpan(12, true), sps.length() - count.length(), sps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                fileName = sps;
            }else {
                fileName = item.getTask().getItem().getName();
            }
            nameView.setText(fileName);

            String prefix = "";
            if (item.isCollection()) {
                // Collections get a prefix of the count, the content type name for the peer and a
                // space, for example "4 " followed by that name.
                prefix = item.getCount() + " " + FileInfoFactory.getContentTypeName(itemView.getContext(), item.getPeer()) + " ";
            }
            String progress = SizeFormatter.formatSize(item.getProgress2());
            String total = SizeFormatter.formatSize(item.getCompletedBytes());
            // Equal progress and completed byte counts show a single size. Otherwise the text
            // reads "progress/total", with getCompletedBytes as the total.
            String sizeText = item.getProgress2() == item.getCompletedBytes() ?
                    prefix + progress : prefix + progress + "/" + total;
            sizeView.setText(sizeText);

            // Duration is shown only for a single item whose media is an VideoItem; collections
            // and other media hide it.
            if (!item.isCollection() && item.getTask().getItem() instanceof VideoItem) {
                durationView.setText(NumberFormatter.formatDuration(((VideoItem)item.getTask().getItem()).getDuration()));
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.GONE);
            }
        }

        private void updateOperateButton(final TransferItem item) {
            // res stays 0 unless the state is RETRY or PROGRESSING, so a hidden button keeps its
            // old image.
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
            // Only CANCELED shows the failed text. States that reach default keep whatever
            // visibility the reused holder had.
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
            // The percentage uses getCompletedBytes as the divisor: 300 of 1200 gives (int)(300 *
            // 100 / 1200) = 25. When the divisor is 0, the percentage is 100 to avoid division by
            // zero.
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
            // The listener checks the status at click time, so a row bound while progressing but
            // clicked after it finished sends nothing.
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
