package app.share;

import android.widget.ImageView;

import com.blizchat.R;

/**
 * Row of a video or music item in ForwardMediaAdapter (both media types use view type 0):
 * thumbnail, name and size, with the check box shown only when the list is selectable.
 */
public class VideoItemProvider extends ItemBinder<MediaItem2, BaseViewHolder> {

    private final boolean selectable;

    public VideoItemProvider(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_file_list_item;
    }

    @Override
    public void bindHolder(BaseViewHolder holder, MediaItem2 item, int position) {
        holder.setText(R.id.anyshare_content_file_list_item_name, item.getName());
        holder.setText(R.id.anyshare_content_file_list_item_size, NumberFormatter.formatSize(item.getSize()));
        holder.setVisible(R.id.anyshare_content_file_list_item_check, selectable);
        int placeholder = item.getType() == MediaType.MUSIC
                ? R.drawable.chat_file_icon_music : R.drawable.common_video_default_icon;
        ImageView icon = holder.getView(R.id.anyshare_content_file_list_item_icon);
        ImageLoadHelper.loadContentItem(context, item, icon, placeholder);
    }
}
