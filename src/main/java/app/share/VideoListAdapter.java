/*
 * Lists media files for a player screen, showing a thumbnail, a duration for video items, the
 * title and a size. One row is highlighted: a row is selected when the item's index in the list
 * equals selectedPosition. selectPosition redraws the whole list, while setSelection only stores
 * the values. Thumbnails are loaded through the given Glide RequestManager and cleared when a row
 * is recycled.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class VideoListAdapter extends BaseRecyclerAdapter {

    private RequestManager imageLoader;
    private int selectedPosition;
    private boolean useFileName;

    public VideoListAdapter(RequestManager imageLoader) {
        super(R.layout.collection_play_item);
        this.imageLoader = imageLoader;
    }

    public void setSelection(int position, boolean useFileName) {
        this.selectedPosition = position;
        this.useFileName = useFileName;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindVideoItem(holder, (FileEntry) item);
    }

    protected void bindVideoItem(BaseViewHolder holder, FileEntry item) {
        // The local path is used when useFileName is set, or when the transfer was stopped
        // manually and the file exists on disk; otherwise the remote url is loaded.
        String url = (useFileName || (item.getTransStatus().isStoppedManually() && FileUtils.exists(item.getPath())))
                ? item.getPath() : item.getRemoteUrl();
        // Music items get the music placeholder icon; all others get the video one.
        int defaultResId = MediaType.MUSIC == item.getTransferTask().getMediaType() ?
                R.drawable.chat_file_icon_music : R.drawable.common_video_default_icon;
        ImageLoadHelper.loadUrl(imageLoader, url,
                (ImageView) holder.findView(R.id.video),
                defaultResId,
                Priority.NORMAL,
                null);
        // Only VideoItem tasks carry a duration, so the label is hidden for the rest to clear
        // values left by recycled rows.
        if (item.getTransferTask() instanceof VideoItem) {
            holder.setText(R.id.video_duration,
                    NumberFormatter.formatDuration(((VideoItem) item.getTransferTask()).getDuration()));
            holder.setVisible(R.id.video_duration, true);
        } else {
            holder.setVisible(R.id.video_duration, false);
        }

        holder.setText(R.id.video_name, HighlightHelper.format(item.getTitle()));
        // indexOf returns the first match, so with equal items in the list only the first one can
        // be highlighted; background, unread marker and bg view all switch together.
        holder.itemView.setBackgroundResource(items.indexOf(item) == selectedPosition ?
                R.color.common_333333 : R.color.color_222222);
        holder.findView(R.id.unread).setVisibility(items.indexOf(item) == selectedPosition ?
                View.VISIBLE : View.GONE);
        holder.findView(R.id.bg_view).setVisibility(items.indexOf(item) != selectedPosition ?
                View.GONE : View.VISIBLE);
        holder.setText(R.id.file_size_tv, "" + NumberFormatter.formatDateTimePair(context,
                item.getLength()));
    }

    /**
     * Unlike setSelection, this redraws every row so the highlight moves at once.
     */
    public void selectPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseItemImage((BaseViewHolder) holder);
    }

    @Override
    public void releaseItemImage(BaseViewHolder holder) {
        super.releaseItemImage(holder);
        // The cleared view is looked up again and type-checked, so layouts without an ImageView
        // under that id are left alone.
        if (holder.findView(R.id.video) != null &&
                holder.findView(R.id.video) instanceof ImageView) {
            imageLoader.clear((ImageView) holder.findView(R.id.video));
        }
    }
}
