/*
 * Draws one watch-history record row with a thumbnail, name, sender, percent watched and duration,
 * plus a check mark that is visible only in edit mode. bind only forwards to update, so a full
 * bind and a payload update draw the row the same way. Outside edit mode, a row click goes to the
 * data source as an item click. In edit mode, a row click toggles the check, and a tap on the
 * check mark toggles it in either mode.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;

public class VideoViewHolder extends BaseFooterHolder {
    private ImageView thumbImage, checkView;
    private TextView nameText, senderText, processText, timeText;
    private ProgressBar progressBar;

    /**
     * Kept here for the thumbnail load in update; the same manager is also passed to the base
     * class.
     */
    private RequestManager requestManager;

    public VideoViewHolder(ViewGroup parent, RequestManager requestManager1) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_history_item_layout, parent, false), requestManager1);
        requestManager = requestManager1;
    }

    @Override
    public void initViews(View parent) {
        thumbImage = parent.findViewById(R.id.item_img);
        nameText = parent.findViewById(R.id.item_name);
        senderText = parent.findViewById(R.id.item_sender);
        processText = parent.findViewById(R.id.item_process_desc);
        progressBar = parent.findViewById(R.id.item_progress_bar);
        checkView = parent.findViewById(R.id.item_check);
        timeText = parent.findViewById(R.id.video_time);
    }

    @Override
    public void bind(ListItem listItem, int position) {
        update(listItem);
    }

    @Override
    public void update(ListItem listItem) {
        if (!(listItem instanceof PostFileInfo)) {
            return;
        }

        PostFileInfo postFileInfo = (PostFileInfo) listItem;
        ImageLoadHelper.loadUrl(requestManager, postFileInfo.thumb, thumbImage, R.drawable.common_video_default_icon,
                Priority.NORMAL, null);

        // Rounded percent watched: 30 of 120 gives 0.25 × 100 = 25. A totalDuration of 0 gives 0
        // instead of dividing by zero.
        int progress = postFileInfo.totalDuration == 0 ? 0
                : Math.round((float) postFileInfo.currentDuration / postFileInfo.totalDuration * 100);
        progressBar.setProgress(progress);
        nameText.setText(postFileInfo.fileName);
        senderText.setText(postFileInfo.sender);
        // Anything under 1, including 0, shows the second string with a fixed 1%. For example,
        // 0.4% rounds to 0 and reads as 1%.
        if (progress >= 1) {
            processText.setText(String.format("%s %d%%", itemView.getContext().getResources().getString(R.string.content_video_history_watch_more_than_1), progress));
        } else {
            processText.setText(String.format("%s %d%%", itemView.getContext().getResources().getString(R.string.content_video_history_watch_less_than_1), 1));
        }
        // A totalDuration of -1 hides the duration label. Any other value, including 0, is
        // formatted and shown.
        if (postFileInfo.totalDuration != -1) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(NumberFormatter.formatDuration(postFileInfo.totalDuration));
        } else {
            timeText.setVisibility(View.GONE);
        }

        // Listeners are set on every update so that a recycled holder's clicks act on the record
        // now bound, not the previous one.
        itemView.setOnClickListener(v -> onItemClick(postFileInfo, v));

        checkView.setSelected(MessageStateHelper.isChecked(postFileInfo));
        checkView.setOnClickListener(v -> onCheckClick(postFileInfo, v));

        if (editMode) {
            checkView.setVisibility(View.VISIBLE);
            checkView.setSelected(MessageStateHelper.isChecked(postFileInfo));
        } else {
            checkView.setVisibility(View.GONE);
        }
    }

    private void onItemClick(PostFileInfo postFileInfo, View v) {
        handleClick(postFileInfo);
    }

    private void onCheckClick(PostFileInfo postFileInfo, View v) {
        toggleCheck(postFileInfo);
    }

    private void toggleCheck(PostFileInfo postFileInfo) {
        // The view is flipped from the stored state before the data source runs.
        // WatchHistoryFragment.onItemSelect then flips the stored flag, so both agree afterwards.
        checkView.setSelected(!MessageStateHelper.isChecked(postFileInfo));

        dataSource.onItemCheck(postFileInfo);
    }

    private void handleClick(PostFileInfo postFileInfo) {
        if (!editMode) {
            dataSource.onItemClick(postFileInfo);
        } else {
            toggleCheck(postFileInfo);
        }
    }

}
