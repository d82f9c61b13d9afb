/*
 * Shows music as an expandable list of BaseItem groups, each holding MediaItem2 children. Both
 * group view paths take the base view and set a background that marks whether the group is
 * expanded. getChildView builds or reuses a child row, keeps its views in a ContentItemHolder tag,
 * and fills in the child's name, size, optional detail text, check state, thumbnail and click
 * handlers. setDetailText picks the detail text by the detailMode field, leaving it untouched in
 * mode 0.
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

/**
 * Group and child data come from the groups list held by BaseContentAdapter; this class only
 * changes how views look.
 */
public class MusicExpandableListAdapter extends BaseContentAdapter {

    // 0: no detail text, 1: text from the file path, 2: text from the music duration
    private int detailMode = 0;

    /**
     * The placeholder drawable goes into a field inherited from BaseContentAdapter, since the
     * super constructor does not accept it.
     */
    public MusicExpandableListAdapter(Context context, PinnedExpandableListView listView, List<BaseItem> groups, Drawable placeholderDrawable) {
        super(context, listView, MediaType.MUSIC, groups);
        this.placeholderDrawable = placeholderDrawable;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        // The background is set on every call because a recycled group view may last have been
        // shown in the other expanded state.
        view.setBackgroundResource(isExpanded ? R.color.common_group_item_color : R.drawable.content_base_list_bg);
        return view;
    }

    @Override
    protected View obtainGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, boolean isActionMode) {
        // Uses the same background rule as getGroupView, so groups look the same whichever path
        // builds their view.
        View view = super.obtainGroupView(groupPosition, isExpanded, convertView, parent, isActionMode);
        view.setBackgroundResource(isExpanded ? R.color.common_group_item_color : R.drawable.content_base_list_bg);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ContentItemHolder holder;
        if (convertView == null) {
            holder = new ContentItemHolder();
            convertView = View.inflate(context, R.layout.content_music_expand_list_item, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.child_item_name);
            holder.view = convertView.findViewById(R.id.child_item_icon);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.child_item_size);
            holder.infoView = (TextView) convertView.findViewById(R.id.child_item_detail);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.child_item_check);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ContentItemHolder) convertView.getTag();
        }
        // The holder is set up before this check, so a recycled or new row comes back with its old
        // content when the group index is out of range.
        if (groupPosition >= groups.size()) {
            return convertView;
        }
        // Only the last child of its group hides the divider: with 3 children, positions 0 and 1
        // show it and position 2 hides it.
        holder.bottomLine.setVisibility(childPosition < getChildrenCount(groupPosition) - 1 ? View.VISIBLE : View.GONE);

        MediaItem2 item = groups.get(groupPosition).getChild(childPosition);
        // The child id from getChildId is cast to int and stored as the holder's position.
        holder.position = (int) getChildId(groupPosition, childPosition);
        updateCheckState(holder, MessageStateHelper.isSelected(item));
        holder.item = item;
        // Keeps the owning group next to the child item so handlers reading the holder can reach
        // both.
        holder.content = groups.get(groupPosition);
        holder.titleView.setText(item.getName());
        holder.subtitleView.setText(SizeFormatter.format(item.getSize()));
        setDetailText(holder.infoView, item);

        updateCheckState(holder, MessageStateHelper.getState(item));

        ImageLoadHelper.loadContentItem(holder.getView2().getContext(), item, (ImageView) holder.getView2(), IconMapper.getIconRes(item.getContentType()));
        // Listeners are set again on each bind, as they are shared adapter fields and the row may
        // have been created elsewhere.
        convertView.setOnClickListener(imageClickListener);
        convertView.setOnLongClickListener(longClickListener);
        return convertView;
    }

    private void setDetailText(TextView infoView, MediaItem2 item) {
        // Mode 0 returns at once, so the detail view keeps whatever text it already had.
        if (detailMode == 0) {
            return;
        }
        // Any exception from reading the path or formatting the duration is caught and ignored, so
        // the row still binds and the detail text stays as it was.
        try {
            if (detailMode == 1) {
                String path = item.getFilePath();
                infoView.setText(FileUtils.getParentPath(path));
            } else if (detailMode == 2) {
                // Mode 2 writes text only for MusicItem children; other items leave the detail
                // view unchanged.
                if (item instanceof MusicItem) {
                    MusicItem musicItem = (MusicItem) item;
                    infoView.setText(DurationFormatter.formatDuration(musicItem.getDuration()));
                }
            }
        } catch (Exception e) {
        }
    }
}
