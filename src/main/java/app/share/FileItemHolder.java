/*
 * Holds one file row and keeps it in step with the transfer state of a message. bind fills in the
 * name, info line and preview icon, wires the download button to resume or suspend the transfer,
 * and then calls refreshProgress. refreshProgress works out the state and percentage in a
 * background task and sets the button icon and progress bar in its callback. The callback does
 * nothing if the holder has since been bound to a different message. item, currentProgress and
 * lastProgress are shared by bind, the click handler and these tasks.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class FileItemHolder extends BaseViewHolder {
    private ImageView fileIconView;
    private TextView fileNameView;
    private TextView fileInfoView;
    private ImageView downloadStateView;
    private ProgressBar progressBar;

    private int currentProgress;
    /**
     * Highest percentage seen since the last bind; refreshProgress never lets the shown value drop
     * below it.
     */
    private int lastProgress;

    /**
     * Message currently bound; progress callbacks compare against it so a recycled row does not
     * show another message's state.
     */
    private ChatMessage item;

    public FileItemHolder(View itemView) {
        super(itemView);
    }

    public void findViews(final BaseViewHolder holder) {
        fileIconView = (ImageView) holder.findView(R.id.file_list_icon);
        fileNameView = (TextView) holder.findView(R.id.file_list_name);
        fileInfoView = (TextView) holder.findView(R.id.file_list_info);
        downloadStateView = (ImageView) holder.findView(R.id.download_state);
        progressBar = (ProgressBar) holder.findView(R.id.progress_bar);
    }

    public void bind(final ChatMessage message, RequestManager requestManager) {
        item = message;
        // Reset on every bind so a reused holder starts its progress floor at zero for the new
        // message.
        lastProgress = 0;

        fileNameView.setText(message.getFolderInfo().getName());
        UserProfile profile = ChatContactCache.getInstance().getRecord(message.getSenderId());
        // The info line joins the send time, the total size and the sender's display name with
        // middle dots, and the sender profile is looked up in ChatContactCache by sender id.
        String info = SizeFormatter.formatTime(message.getSendTime(), false)
                + " " + "\u00B7" + " " + NumberFormatter.formatDateTimePair(itemView.getContext(), message.getFolderInfo().getTotalSize())
                + " \u00B7 " + DisplayNameHelper.getDisplayName(profile);
        fileInfoView.setText(info);
        ImageLoadHelper.loadUrl(requestManager, message.getFolderInfo().getPreviewThumb(), fileIconView,
                R.drawable.chat_file_icon_unknown, null, null);

        message.getFolderInfo().getType();
        MediaType fileType = MediaType.FILE;
        message.getFolderInfo().getType();
        MediaType videoType = MediaType.VIDEO;

        downloadStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 3000 ms of the last accepted tap are ignored, so quick repeats
                // cannot queue several resume or suspend tasks.
                if (ViewUtils.isFastClick(downloadStateView, 3000L)) {
                    return;
                }
                // The state is resolved again at tap time instead of reusing the last refreshed
                // state.
                TransStateHelper.FolderState state = TransStateHelper.resolveFolderState(message);
                switch (state) {
                    // Idle, paused and failed transfers are resumed and a processing one is
                    // suspended; success and any other state do nothing.
                    case IDLE:
                    case PAUSE:
                    case FAILED:
                        TaskRunner.execQueued(new TaskRunner.TaskCallback() {
                            @Override
                            public void execute() {
                                // In the queued task the message is unindexed in FileRecordManager
                                // before the transfer is resumed, and the suspend branch does the
                                // same.
                                FileRecordManager.getInstance().unindex(message);
                                TaskFacade.resume(message);
                            }

                            @Override
                            public void callback(Exception error) {
                                // Refreshes the row once the task ends, so the button shows the
                                // new state.
                                refreshProgress(message);
                            }
                        });
                        break;
                    case PROCESSING:
                        TaskRunner.execQueued(new TaskRunner.TaskCallback() {
                            @Override
                            public void execute() {
                                FileRecordManager.getInstance().unindex(message);
                                TaskFacade.suspend(message);
                            }

                            @Override
                            public void callback(Exception error) {
                                refreshProgress(message);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        // First paint of the state after binding; later updates come from updateHolder and the
        // click tasks.
        refreshProgress(message);
    }

    public void refreshProgress(final ChatMessage message) {
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            private TransStateHelper.FolderState state = null;

            @Override
            public void execute() {
                state = TransStateHelper.resolveFolderState(message);
                // Percentage is transferred * 100 / total size, and 100L makes the product long
                // before the division; for example 512 of 2048 bytes gives 25, and a total of zero
                // gives 0.
                currentProgress = message.getFolderInfo().getTotalSize() > 0
                        ? (int) (message.getTranStatus().transferred * 100L / message.getFolderInfo().getTotalSize())
                        : 0;
                // Keeps progress from going back within one bind: if a read gives 20 after 25 was
                // shown, 25 is shown again.
                if (currentProgress < lastProgress) {
                    currentProgress = lastProgress;
                } else {
                    lastProgress = currentProgress;
                }
            }

            @Override
            public void callback(Exception error) {
                // The holder may have been rebound while the task ran, so a result for another
                // message is dropped.
                if (!item.equals(message)) {
                    return;
                }
                switch (state) {
                    case IDLE:
                        downloadStateView.setVisibility(View.VISIBLE);
                        downloadStateView.setImageResource(R.drawable.download_center_download);
                        progressBar.setVisibility(View.GONE);
                        break;
                    // Paused shows the play icon and puts the reached percentage in the secondary
                    // progress, with the primary bar at zero.
                    case PAUSE:
                        downloadStateView.setVisibility(View.VISIBLE);
                        downloadStateView.setImageResource(R.drawable.download_center_play);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(currentProgress);
                        break;
                    // Failed shows the play icon, so a tap resumes the transfer, and hides the
                    // bar.
                    case FAILED:
                        downloadStateView.setVisibility(View.VISIBLE);
                        downloadStateView.setImageResource(R.drawable.download_center_play);
                        progressBar.setVisibility(View.GONE);
                        break;
                    // Processing shows the pause icon and the percentage as primary progress.
                    case PROCESSING:
                        downloadStateView.setVisibility(View.VISIBLE);
                        downloadStateView.setImageResource(R.drawable.download_center_pause);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(currentProgress);
                        progressBar.setSecondaryProgress(0);
                        break;
                    // A finished transfer hides both the button and the bar.
                    case SUCCESS:
                        downloadStateView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }
}
