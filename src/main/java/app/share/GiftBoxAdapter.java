/*
 * Adapts the list of selected content entries into rows that each show a name, an icon, a size and
 * a delete button whose click goes to the DeleteListener. How a row's size is found depends on the
 * entry type; a GiftBadge's size goes through TaskRunner and is shown only if the row still shows
 * the same position. addItem, removeItem and clearItems edit the items list and refresh the list
 * view, and getTotalSize sums sizes over the same list.
 */
package app.share;

import app.share.TaskRunner.TaskCallback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;

public class GiftBoxAdapter extends BaseGiftAdapter<ContentEntry> {
    // Listener Interface
    public interface DeleteListener {
        public void onDeleteClick(ContentEntry item);
    }

    private DeleteListener itemClickListener;

    /**
     * Adds the delete button to the shared holder; rows are reused through the view tag, so
     * getView rebinds each holder to a new position.
     */
    class ViewHolder extends ContentItemHolder {
        ImageView deleteButton;

        private ViewHolder() {
        }
    }

    public GiftBoxAdapter(Context context, List<ContentEntry> content) {
        super(context, MediaType.FILE, content);
    }

    // set Item Click Listener
    public void setItemClickListener(DeleteListener l) {
        itemClickListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end return the recycled view unchanged, which may be null.
        if (position >= items.size()) {
            return convertView;
        }
        
        final ContentEntry item = items.get(position);

        ViewHolder holder = null;
        View rowView = convertView;
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = View.inflate(context, R.layout.share_content_gift_box_item, null);
            holder.titleView = (TextView) rowView.findViewById(R.id.child_item_name);
            holder.subtitleView = (TextView) rowView.findViewById(R.id.child_item_size);
            holder.deleteButton = (ImageView) rowView.findViewById(R.id.child_item_del);
            holder.view = rowView.findViewById(R.id.child_item_icon);
            holder.operationView = rowView.findViewById(R.id.bottom_divider);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // handle bottom divider
        holder.operationView.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
        holder.position = position;
        holder.setName(item.getId());

        holder.item = item;
        // An APP ShareSubGroup is titled by its category name, which is null for a category that
        // getCategoryName does not know.
        if (item instanceof ShareSubGroup && item.getContentType() == MediaType.APP) {
            holder.titleView.setText(getCategoryName(((ShareSubGroup)item).getCategory()));
        } else {
            holder.titleView.setText(item.getName());
        }
        holder.setIconDrawable(getItemIcon(item));
        long size = 0;

        // A GiftBadge hides its size until loadItemSize fills it in; the other types show their
        // size at once.
        if (item instanceof GiftBadge) {
            GiftBadge photo = (GiftBadge) item;
            holder.subtitleView.setVisibility(View.GONE);
            loadItemSize(holder, photo);
        } else if (item instanceof MediaItem2) {
            MediaItem2 t1 = (MediaItem2) item;
            showItemSize(holder, t1.getFileSize());
            ImageLoadHelper.loadContentItem(holder.getView2().getContext(), t1, (ImageView) holder.getView2(), 
                    IconMapper.getIconRes(t1.getContentType()));
        } else if (item instanceof BaseItem) {
            if (item instanceof GiftCard) {
                GiftCard app = (GiftCard) item;
                if (app.isSizeKnown()) {
                    size = app.getSize();
                } else {
                    // Without a known size, the block count times 512 is used: 8 blocks give 4096.
                    size = app.getBlockCount() * 512L;
                }
            } else {
                // Other containers sum their children: children of 1000 and 2500 give 3500.
                for (MediaItem2 t1 : ((BaseItem) item).getChildren()) {
                    size += t1.getFileSize();
                }
            }
            showItemSize(holder, size);
        } else {
            // Any other entry type fails the precondition.
            Preconditions.fail("GiftBox: item type error!");
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onDeleteClick(item);
                }
            }
        });

        return rowView;
    }


    private void loadItemSize(final ViewHolder holder, final GiftBadge photo) {
        // Captured before the task runs. If the row is rebound to another position in the
        // meantime, holder.position differs and the size is not shown on the wrong row.
        final int position = holder.getPosition();
        TaskRunner.execute(new TaskCallback() {
            long size = 0;

            @Override
            public void execute() {
                size = photo.calculateSize();
            }

            @Override
            public void callback(final Exception e) {
                if (position != holder.position) {
                    return;
                }
                
                showItemSize(holder, size);
            }
        });
    }

    public List<ContentEntry> getItems() {
        return items;
    }

    /**
     * Unlike getView, a GiftCard counts getSize() whether or not isSizeKnown holds, and GiftBadge
     * sizes are computed on the calling thread; other entry types add nothing.
     */
    public long getTotalSize() {
        long size = 0;
        for (ContentEntry item : items) {
            if (item instanceof GiftBadge) {
                size += ((GiftBadge) item).calculateSize();
            } else if (item instanceof MediaItem2) {
                size += ((MediaItem2) item).getFileSize();
            } else if (item instanceof BaseItem) {
                if (item instanceof GiftCard) {
                    size += ((GiftCard) item).getSize();
                } else {
                    for (MediaItem2 t1 : ((BaseItem) item).getChildren()) {
                        size += t1.getFileSize();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Duplicates, as found by contains, are ignored and cause no refresh.
     */
    public void addItem(ContentEntry item) {
        if (items.contains(item)) {
            return;
        }

        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Removing an absent item does nothing and causes no refresh.
     */
    public void removeItem(ContentEntry item) {
        if (!items.contains(item)) {
            return;
        }

        items.remove(item);
        notifyDataSetChanged();
    }
    
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    private void showItemSize(ViewHolder holder, long size) {
        holder.subtitleView.setVisibility(View.VISIBLE);
        holder.subtitleView.setText(SizeFormatter.format(size));
    }

    private Drawable getItemIcon(ContentEntry item) {
        if (item instanceof MediaItem2) {
            return IconMapper.getItemIcon(context, (MediaItem2) item);
        } else if (item instanceof BaseItem) {
            return IconMapper.getContainerIcon(context, (BaseItem) item);
        }
        return null;
    }

    private CharSequence getCategoryName(int category) {
        if (category == AppCategory.Kind.GAME.getValue()) {
            return context.getString(R.string.common_content_games);
        } else if (category == AppCategory.Kind.NATIVE_APP.getValue()) {
            return context.getString(R.string.share_content_apps_group_system);
        } else if (category == AppCategory.Kind.APP.getValue()) {
            return context.getString(R.string.common_content_apps);
        } else if (category == AppCategory.Kind.WIDGET.getValue()) {
            return context.getString(R.string.share_content_apps_group_widget);
        }
        return null;
    }
}
