/*
 * Expandable list adapter that shows music items grouped under BaseItem groups, building on
 * ContentGroupAdapter. Group rows and the base class's item views are built by the superclass and
 * then given an expanded or collapsed background. Child rows inflate a music layout once, cache
 * their subviews in a GroupItemHolder stored as the view tag, and rebind title, size, detail text,
 * selection mark and icon each time they are reused. The detail text follows displayMode from
 * setMode, so a change applies only to rows bound after it.
 */
package app.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.PinnedExpandableListView;

import java.util.List;

public class MusicExpandableAdapter extends ContentGroupAdapter {


    private int displayMode = 0;// 0 leaves the detail text untouched; 1 and 2 choose its source

    public MusicExpandableAdapter(Context context, PinnedExpandableListView listView,
                                  List<BaseItem> items, Drawable groupIcon) {
        super(context, listView, MediaType.MUSIC, items);

        // The given drawable is stored in the inherited mDefaultIcon field.
        this.mDefaultIcon = groupIcon;
    }

    /**
     * Chooses the detail text of the rows: 0 leaves it, 1 shows the file name, 2 the album.
     */
    public void setMode(int mode) {
        this.displayMode = mode;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);

        // The background is set on every call, so a recycled view never keeps the background of
        // its earlier state.
        int bg = isExpanded ? R.color.common_group_item_color : R.drawable.content_base_list_bg;
        view.setBackgroundResource(bg);
        return view;
    }

    @Override
    protected View obtainItemView(int groupPosition, boolean isExpanded, View convertView,
                                  ViewGroup parent, boolean canSelect) {

        View view = super.obtainItemView(groupPosition, isExpanded, convertView, parent, canSelect);

        int bg = isExpanded ? R.color.common_group_item_color : R.drawable.content_base_list_bg;
        view.setBackgroundResource(bg);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        GroupItemHolder holder = null;
        if (convertView == null) {

            holder = new GroupItemHolder();
            convertView = View.inflate(mContext, R.layout.content_music_expand_list_item, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.child_item_name);
            holder.view = convertView.findViewById(R.id.child_item_icon);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.child_item_size);
            // The holder names and the ids are crossed: subtitleView holds the size view and
            // sizeView holds the detail view, which decides where the texts below appear.
            holder.sizeView = (TextView) convertView.findViewById(R.id.child_item_detail);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.child_item_check);
            holder.dividerView = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (GroupItemHolder) convertView.getTag();
        }
        // A group position past the end of mItems returns the recycled row as it is, without
        // rebinding it.
        if (groupPosition >= mItems.size()) {
            return convertView;
        }
        // The divider is hidden only on the last child. For example, with 3 children, position 2
        // hides it, and positions 0 and 1 show it.
        holder.dividerView.setVisibility(childPosition >= getChildrenCount(groupPosition) - 1 ? View.GONE
                : View.VISIBLE);

        MediaItem2 entry = mItems.get(groupPosition).getItem(childPosition);
        holder.position = (int) getChildId(groupPosition, childPosition);

        holder.setName(entry.getName());
        holder.item = entry;
        holder.group = mItems.get(groupPosition);

        holder.titleView.setText(entry.getTitle());
        // The size text goes into the view found by child_item_size.
        holder.subtitleView.setText(SizeFormatter.formatSize(entry.getSize()));
        setDetailText(holder.sizeView, entry);
        // Selection state is read from MessageStateHelper each time, so recycled rows show the
        // mark of their current entry.
        bindCheckState(holder, MessageStateHelper.isSelected(entry));

        ImageView imageView = (ImageView) holder.getView2();
        // The icon resource chosen for the content type is passed along with the entry for loading
        // into the row.
        ImageLoadHelper.loadContentItem(holder.getView2().getContext(), entry, imageView,
                IconMapper.getIconRes(entry.getContentType()));
        // The inherited click and long-click listeners are set on every bind, so a recycled row
        // always has both.
        convertView.setOnClickListener(checkClickListener);
        convertView.setOnLongClickListener(longClickListener);

        return convertView;
    }

    private void setDetailText(TextView view, MediaItem2 entry) {

        // In mode 0, a recycled row keeps whatever detail text it showed before.
        if (displayMode == 0) {
            return;
        }
        try {
            if (displayMode == 1) {
                view.setText(FileUtils.getFileName(entry.getFilePath()));
            } else if (displayMode == 2 && entry instanceof MusicItem) {
                view.setText(GroupBuilder.buildLabel(mContext, ((MusicItem) entry).getAlbum()));
            }
        } catch (Exception e) {
        }
    }

}
