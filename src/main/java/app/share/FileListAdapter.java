/*
 * Binds a flat list of MediaItem2 entries to file rows. getView inflates a row once, keeps its
 * views in a FileViewHolder stored as the row's tag, and on each call rebinds that holder with the
 * position, item, name, formatted size, thumbnail and check state. The holder overrides
 * UpdateCheck so that items which are also BaseItem draw only a plain check mark, gated by the
 * adapter's checkEnabled flag, while any other item uses the base holder's drawing. A file icon
 * built on first use is cached on the adapter and shared by every row that needs it.
 */
package app.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;

/**
 * Adapter for a flat file list. MediaItem2 entries show their size and a loaded thumbnail; any
 * other MediaItem2 shows the shared default file icon and no subtitle.
 */
public class FileListAdapter extends BaseGiftAdapter<MediaItem2> {

    /**
     * Built on the first getDefaultIcon call and reused after that, so the icon lookup runs at
     * most once per adapter.
     */
    private Drawable fileIcon;
    /**
     * Read by FileViewHolder.UpdateCheck for BaseItem entries; while false, their check mark stays
     * hidden even when check state is meant to show.
     */
    private boolean checkEnabled = true;

    public FileListAdapter(Context context, List<MediaItem2> items) {
        super(context, MediaType.FILE, items);
    }

    /**
     * Only later UpdateCheck calls read the flag, so rows already on screen keep their check icon
     * until they are rebound.
     */
    public void setCheckEnabled(boolean enable) {
        checkEnabled = enable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position at or past the end of the data returns convertView unbound, which is null
        // when the list has no recycled row to offer.
        if (position >= items.size()) {
            return convertView;
        }

        FileViewHolder holder;
        // The view lookups run only when a row is created; recycled rows get them back from the
        // holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.content_file_list_item, null);
            holder = new FileViewHolder();
            holder.view = convertView.findViewById(R.id.anyshare_content_file_list_item_icon);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.anyshare_content_file_list_item_check);
            holder.titleView = (TextView) convertView.findViewById(R.id.anyshare_content_file_list_item_name);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.anyshare_content_file_list_item_size);
            holder.operationView = convertView.findViewById(R.id.operation);
            holder.operationView.setOnClickListener(operationClickListener);
            // The operation button carries the holder, whose position and item are reset on every
            // bind, so a click is tied to the row's current item.
            holder.operationView.setTag(holder);

            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        // Holders move between positions as rows are recycled, so position and item must be set
        // again on every bind.
        holder.position = position;
        MediaItem2 item = items.get(position);

        updateCheckState(holder, MessageStateHelper.isSelected(item));
        holder.item = item;
        holder.titleView.setText(item.getName());

        if (item instanceof MediaItem2) {
            MediaItem2 fileItem = item;
            holder.subtitleView.setText(SizeFormatter.format(fileItem.getSize()));
            holder.subtitleView.setVisibility(View.VISIBLE);
            // The icon resource for the item's content type is passed together with the item to
            // the image loader.
            ImageLoadHelper.loadContentItem(holder.getView2().getContext(), fileItem, (ImageView) holder.getView2(), IconMapper.getIconRes(fileItem.getContentType()));
        } else {
            holder.subtitleView.setVisibility(View.GONE);
            holder.setIconDrawable(getDefaultIcon());
        }
        updateCheckState(holder, MessageStateHelper.getState(item));
        return convertView;
    }

    /**
     * Creates the icon only when the cached field is still null, then returns the same drawable on
     * every later call.
     */
    private Drawable getDefaultIcon() {
        if (fileIcon == null) {
            fileIcon = IconMapper.getIconDrawable(context, MediaType.FILE);
        }
        return fileIcon;
    }

    class FileViewHolder extends ContentItemHolder {

        private FileViewHolder() {
        }

        @Override
        public void UpdateCheck(boolean isChecked, boolean isCheckStateShow, int mode) {
            // A row layout without a check view has nothing to update.
            if (checkIcon == null) {
                return;
            }

            // Containers show only a plain check mark, and only while checking is enabled
            if (item instanceof BaseItem) {
                if (isCheckStateShow && checkEnabled) {
                    // Visibility is changed only when it differs from the wanted value, so a
                    // repeated bind leaves the view alone.
                    if (checkIcon.getVisibility() != View.VISIBLE) {
                        checkIcon.setVisibility(View.VISIBLE);
                    }
                    checkIcon.setImageResource(isChecked ? R.drawable.common_check_on : R.drawable.common_check_normal);
                } else if (checkIcon.getVisibility() != View.GONE) {
                    checkIcon.setVisibility(View.GONE);
                }
            } else {
                // Items that are not BaseItem keep the check behaviour of ContentItemHolder.
                super.UpdateCheck(isChecked, isCheckStateShow, mode);
            }
        }
    }
}
