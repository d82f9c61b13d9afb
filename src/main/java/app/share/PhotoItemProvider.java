package app.share;

import android.widget.ImageView;

import com.blizchat.R;

/**
 * Row of a photo item in ForwardMediaAdapter (view type 1): thumbnail, name and size, with the
 * check box shown only when the list is selectable.
 */
public class PhotoItemProvider extends ItemBinder<MediaItem2, BaseViewHolder> {

    private final boolean selectable;

    public PhotoItemProvider(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getViewType() {
        return 1;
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
        ImageView icon = holder.getView(R.id.anyshare_content_file_list_item_icon);
        ImageLoadHelper.loadContentItem(context, item, icon, R.drawable.common_photo_default_icon);
    }
}
