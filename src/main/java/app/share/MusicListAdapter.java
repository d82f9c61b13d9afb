/*
 * Binds MusicItem rows into a flat list. getView builds a row from the layout given by
 * getItemLayoutId, keeps its views in a MusicItemHolder tag, and fills in name, duration and size
 * text, divider, check state and thumbnail. Positions past the data give an invisible row with its
 * holder cleared, and subclasses rely on this for padding rows. MusicIndexAdapter overrides the
 * layout and drives the header fields that this class leaves hidden.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;

public class MusicListAdapter extends BaseGiftAdapter<MediaItem2> {

    public MusicListAdapter(Context context, MediaType type, List<MediaItem2> items) {
        super(context, type, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicItemHolder holder;
        if (convertView == null) {
            holder = new MusicItemHolder();
            // The layout comes from getItemLayoutId, so any subclass layout must hold every view
            // id looked up below.
            convertView = View.inflate(context, getItemLayoutId(), null);
            holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
            holder.header = (LinearLayout) convertView.findViewById(R.id.header);
            holder.titleView = (TextView) convertView.findViewById(R.id.child_item_name);
            holder.view = convertView.findViewById(R.id.child_item_icon);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.child_item_size);
            holder.infoView = (TextView) convertView.findViewById(R.id.child_item_detail);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.child_item_check);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.subtitleView.setVisibility(View.GONE);
            // The subtitle and header start hidden; this class never shows them, and subclasses
            // turn the header on per row.
            holder.header.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (MusicItemHolder) convertView.getTag();
        }
        // Rows past the end of the data stay empty and invisible
        if (position >= items.size()) {
            convertView.setVisibility(View.INVISIBLE);
            // The holder's item is cleared and its position set to -1, so the blank row no longer
            // points at data.
            holder.item = null;
            holder.position = -1;
            return convertView;
        }
        // A recycled row may have been hidden as a padding row earlier, so visibility is restored
        // for each real item.
        convertView.setVisibility(View.VISIBLE);

        MusicItem item = (MusicItem) items.get(position);
        holder.position = position;
        updateCheckState(holder, MessageStateHelper.isChecked(item));
        holder.item = item;
        holder.titleView.setText(item.getName());

        // The detail line joins the formatted duration and the formatted size with two spaces.
        String info = DurationFormatter.formatDuration(item.getDuration());
        info += "  " + SizeFormatter.format(item.getSize());
        holder.infoView.setText(info);
        // The last counted row hides its divider: with 5 items getCount is 5, so position 4 hides
        // it.
        holder.bottomLine.setVisibility(position >= getCount() - 1 ? View.GONE : View.VISIBLE);

        updateCheckState(holder, MessageStateHelper.getState(item));

        // A non-empty thumbnail path is loaded directly; otherwise the image is loaded from the
        // item itself.
        if (!TextUtils.isEmpty(item.getThumbnailPath())) {
            ImageLoadHelper.loadContentItem(holder.getView2().getContext(), item.getThumbnailPath(), (ImageView) holder.getView2(), IconMapper.getIconRes(item.getContentType()));
        } else {
            ImageLoadHelper.loadContentItem(holder.getView2().getContext(), item, (ImageView) holder.getView2(), IconMapper.getIconRes(item.getContentType()));
        }
        return convertView;
    }

    /**
     * The default row layout; subclasses override this to use a different row layout.
     */
    protected int getItemLayoutId() {
        return R.layout.wish_content_music_list_item;
    }

    /**
     * Adds the section header views used by MusicIndexAdapter; they stay hidden unless a subclass
     * shows them.
     */
    public class MusicItemHolder extends ContentItemHolder {

        TextView headerText;
        LinearLayout header;

        protected MusicItemHolder() {
        }
    }
}
