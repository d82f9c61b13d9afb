/*
 * Shows one shared file or folder post in a list row, with its name, thumbnail and size and, while
 * it is being sent, its progress and speed. bind stores the post, creates a main-thread Handler,
 * wires the clicks and, for an active transfer, starts a loop that every 2 seconds submits a
 * speed-update task and redraws the speed text. update then maps the post state onto the wheel,
 * progress bar and play or retry button. item and handler are shared by these paths; recycle drops
 * the handler and its callbacks, which ends the loop.
 */
package app.share;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.ProgressWheel;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class FileTransferHolder extends BaseFooterHolder {
    private ImageView thumbnail;
    private TextView title;
    private TextView size;
    private TextView speed;
    private ProgressBar progressBar;
    private ImageView playButton;
    private ProgressWheel progressWheel;
    private View operateArea;

    private Post item;
    private ItemClickListener2<ListItem> listener;
    private Handler handler;

    // 刷速度
    private Runnable speedRefresher = new Runnable() {
        // Reposts itself every 2 seconds for as long as handler is set, whatever the transfer
        // state, so only removeCallbacks or recycle ends the loop.
        @Override
        public void run() {
            refreshSpeed();

            if (handler != null) {
                handler.postDelayed(this, 2000);
            }
        }
    };

    // 刷新task
    private TaskRunner.NamedTask speedUpdateTask = new TaskRunner.NamedTask("update speed") {
        @Override
        public void execute() {
            // Asks the transfer status to recompute its speed, which refreshSpeed reads on later
            // ticks; item is null until the first bind.
            if (item != null) {
                item.getMessage().getTranStatus().updateSpeed();
            }
        }
    };

    public FileTransferHolder(ViewGroup parent, RequestManager requestManager, ItemClickListener2<ListItem> listener) {
        // Passing false leaves attaching the row to the list; parent only supplies the context and
        // layout params.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.prepost_file_holder_trans, parent, false), requestManager);
        this.listener = listener;
    }

    @Override
    public void initViews(View view) {
        // These lookups run before bind and update, which use the views without null checks.
        thumbnail = (ImageView) view.findViewById(R.id.item_img);
        title = (TextView) view.findViewById(R.id.item_title);
        size = (TextView) view.findViewById(R.id.item_size);
        speed = (TextView) view.findViewById(R.id.item_speed);
        progressBar = (ProgressBar) view.findViewById(R.id.item_progress);
        playButton = (ImageView) view.findViewById(R.id.item_play);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_bar);
        operateArea = view.findViewById(R.id.operate_click_area);
    }

    @Override
    public void bind(ListItem listItem, int position) {
        // A non-Post item leaves the row and any running loop as they were.
        if (!(listItem instanceof Post)) {
            return;
        }

        Post post = (Post) listItem;
        this.item = post;
        // Built on the main looper, so speedRefresher runs on the UI thread and may change the
        // views.
        handler = new Handler(Looper.getMainLooper());

        FolderInfo folder = post.getMessage().getFolderInfo();

        // bind基本信息 - 标题 大小 缩略图
        // A post of a single file has no folder: its file gives the name and the picture.
        if (folder == null) {
            title.setText(post.getMessage().getFileInfo().getTitle());
            ImageLoadHelper.loadContentItem(getRequestManager(), post.getMessage().getFileInfo().getUploadTask(), thumbnail, R.drawable.post_folder_file_default_bg);
        } else {
            title.setText(folder.getName());
            // 加载缩略图
            int defaultRes = R.drawable.post_folder_file_default_bg;
            // The placeholder follows the folder type: music and video have their own images, and
            // every other type uses the file image.
            if (folder.getType() == MediaType.MUSIC) {
                defaultRes = R.drawable.post_folder_music_default_bg;
            } else if (folder.getType() == MediaType.VIDEO) {
                defaultRes = R.drawable.common_video_default_icon;
            }
            // A local upload file wins while it still exists on disk; otherwise the remote
            // thumbnail URL is loaded.
            if (folder.getUploader() != null && FileUtils.isFileExists(folder.getUploader().getFilePath())) {
                ImageLoadHelper.loadContentItem(getRequestManager(), folder.getUploader(), thumbnail, defaultRes);
            } else {
                ImageLoadHelper.loadUrl(getRequestManager(), folder.getThumbUrl(), thumbnail, defaultRes, Priority.NORMAL, null);
            }
        }
        // The total size is shown for now; update may hide it or replace it with
        // transferred/total.
        size.setText(SizeFormatter.formatSize(itemView.getContext(), post.getMessage().getSize()));

        // bind点击事件
        operateArea.setOnClickListener(v -> onOperateClick(post, v));
        // The click handlers read the item field, so they always act on the post bound last.
        itemView.setOnClickListener(this::onItemClick);
        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(this::onItemLongClick);

        // 如果是转码一类状态 需要刷新速度 根据状态 刷新纯UI界面
        handler.removeCallbacks(speedRefresher);

        // Only a running task is polled. The first speed refresh comes 2 seconds later; until then
        // the text comes from update below.
        if (post.getMessage().getTranStatus().isActive()) {
            handler.postDelayed(speedRefresher, 2000);
        }

        // update decides which controls show for the current state.
        update(listItem);
    }

    // 点击播放按钮
    private void onOperateClick(Post post, View v) {
        // Outside TRANS_START the tap at once shows the spinning wheel and the total size, before
        // the listener reacts; in TRANS_START the icon is left for update to change.
        if (item.state != Post.State.TRANS_START) {
            setControlsVisible(false);
            speed.setVisibility(View.VISIBLE);
            speed.setText(SizeFormatter.formatSize(itemView.getContext(), post.getMessage().getSize()));
            size.setVisibility(View.INVISIBLE);
            progressWheel.spin();
        }

        listener.onActionClick(item);
    }

    // 点击item
    private void onItemClick(View v) {
        listener.onItemClick(item);
    }

    private boolean onItemLongClick(View view) {
        listener.onItemLongClick(item, itemView);
        return true;
    }

    @Override
    public void update(ListItem listItem) {
        if (!(listItem instanceof Post)) {
            return;
        }

        Post post = (Post) listItem;
        ChatMessage message = post.getMessage();

        switch (post.getState()) {
            // The creation and preparation states fall through to the finished states, and all of
            // them show the spinning wheel with the total size in the speed field.
            case CREATED:
            case PREPARE_COVER_SUCCESS:
            case PREPARE_MD5_SUCCESS:
            case PREPARE_ID_SUCCESS:
                // 都是创建状态 有新的状态就刷新
            case TRANS_FINISH:
            case SUCCEED:
                setControlsVisible(false);
                speed.setVisibility(View.VISIBLE);
                speed.setText(SizeFormatter.formatSize(itemView.getContext(), post.getMessage().getSize()));
                size.setVisibility(View.INVISIBLE);
                progressWheel.spin();
                break;
            // Failure states show a retry icon and the total size, with the wheel removed.
            case COMPLETE_FAILED:
            case PREPARE_COVER_FAILED:
            case PREPARE_MD5_FAILED:
            case PREPARE_ID_FAILED:
                setControlsVisible(false);
                playButton.setVisibility(View.VISIBLE);
                playButton.setImageDrawable(itemView.getResources().getDrawable(R.drawable.retry));
                speed.setVisibility(View.VISIBLE);
                speed.setText(SizeFormatter.formatSize(itemView.getContext(), post.getMessage().getSize()));
                size.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.GONE);
                break;
            case TRANS_START:
                setControlsVisible(true);
                if (message.getTranStatus().isActive()) {
                    // 暂停按钮
                    playButton.setImageDrawable(itemView.getResources().getDrawable(R.drawable.download_center_pause));
                } else {
                    // 播放按钮
                    playButton.setImageDrawable(itemView.getResources().getDrawable(R.drawable.download_center_play));
                }

                // 获得当前转码位置 总共大小
                long hasTrans = post.getMessage().getTranStatus().transferred;
                long all = post.getMessage().getSize();
                int progress = 0;
                if (all > 0) {
                    // The product is taken in long before dividing: 3,000 of 12,000 bytes gives
                    // 300,000 / 12,000 = 25. A size of 0 leaves progress at 0, with no division.
                    progress = (int) ((hasTrans * 100) / all);
                }
                String transProgress = SizeFormatter.formatSize(itemView.getContext(), hasTrans) + "/" + SizeFormatter.formatSize(itemView.getContext(), all);
                size.setText(transProgress);
                size.setVisibility(View.VISIBLE);

                AttachState taskInfo = post.getMessage().getTranStatus();
                // The speed and the active flag come from the same status object the loop
                // refreshes.
                updateProgress(progress, taskInfo.speed, taskInfo.isActive());
                break;
        }
    }

    @Override
    public void recycle() {
        // Recycling stops the speed loop so a reused row does not keep polling the old post.
        stopSpeedRefresh();
    }

    private void setControlsVisible(boolean visible) {
        // INVISIBLE keeps the button and speed text in the layout, while the bar and wheel use
        // GONE and take no space.
        playButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        speed.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressWheel.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void updateProgress(int progress, long speedValue, boolean start) {
        if (start) {
            // A speed of 0 or less shows the waiting text instead of a rate; 2048 becomes the
            // formatted size followed by "/s".
            String speedString = speedValue > 0 ? SizeFormatter.formatSize(itemView.getContext(), speedValue).concat("/s")
                    : itemView.getContext().getString(R.string.download_waiting);
            speed.setText(speedString);
            speed.setTextColor(itemView.getContext().getResources().getColor(R.color.color_2f9cf6));
            progressBar.setProgress(progress);
            progressBar.setSecondaryProgress(0);
            playButton.setImageResource(R.drawable.download_center_pause);
        } else {
            // When paused, the progress moves to the secondary value and the primary drops to 0,
            // so the bar draws the amount in its secondary style.
            speed.setText(R.string.common_content_paused);
            speed.setTextColor(itemView.getContext().getResources().getColor(R.color.common_textcolor_level_2));
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(progress);
            playButton.setImageResource(R.drawable.download_center_play);
        }
    }

    // 提交速度更新任务 运行中时刷新速度文本
    private void refreshSpeed() {
        // Submitted on every tick, whether or not the transfer is active.
        TaskRunner.submit(speedUpdateTask);

        // item is set here, because the loop is posted only from bind after item is assigned.
        if (!(item.getMessage().getTranStatus().isActive())) {
            return;
        }

        long speedValue = item.getMessage().getTranStatus().speed;
        String speedString = speedValue > 0 ? SizeFormatter.formatSize(itemView.getContext(), speedValue).concat("/s")
                : itemView.getContext().getString(R.string.download_waiting);

        speed.setText(speedString);
    }

    private void stopSpeedRefresh() {
        // The check lets recycle run before any bind or twice in a row.
        if (handler != null) {
            handler.removeCallbacks(speedRefresher);
            handler = null;
        }
    }
}
