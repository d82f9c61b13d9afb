/*
 * Adapter for one list that mixes favorite entries with a FootCountItem footer. getItemViewType
 * turns each entry's type field into a holder view type, and onCreateViewHolder builds the
 * matching holder for it. Binding copies the adapter's edit and selected flags into item holders
 * before calling bind. The mutators change the list in place and send the matching notify call.
 */
package app.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * editable and showSelected are copied into every item holder each time it is bound, not only
     * when it is created.
     */
    private Context context;
    private boolean showSelected;
    private boolean editable = false;
    private FavoriteItemListener itemListener;
    private RequestManager imageLoader;
    private List<ListItem> items = new ArrayList<>();

    public FavoriteAdapter(Context context, RequestManager imageLoader, FavoriteItemListener listener) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.itemListener = listener;
    }


    /**
     * View types 1 to 5 give the movie, video, photo, music and file holders, and 6 gives the
     * footer. Any other type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case 1: {
                holder = new FavoriteMovieHolder(viewGroup, context, imageLoader, itemListener);
            }
            break;
            case 2: {
                holder = new FavoriteVideoHolder(viewGroup, context, imageLoader, itemListener);
            }
            break;
            case 3:
                holder = new FavoritePhotoHolder(viewGroup, context, imageLoader, itemListener);
                break;
            case 4:
                holder = new FavoriteMusicHolder(viewGroup, context, imageLoader, itemListener);
                break;
            case 5:
                holder = new FavoriteFileHolder(viewGroup, context, imageLoader, itemListener);
                break;
            case 6:
                holder = new FavoriteFooterHolder(viewGroup, imageLoader);
                break;
        }
        return holder;
    }

    /**
     * Positions past the end of the list are ignored. Holders that are not item holders (the
     * footer) get only bind, with no edit or selected flags.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (pos >= items.size()) {
            return;
        }
        ListItem item = items.get(pos);
        if (holder instanceof BaseItemHolder) {
            BaseItemHolder baseHolder = (BaseItemHolder) holder;
            baseHolder.setEditMode(editable);
            baseHolder.setShowSelected(showSelected);
            baseHolder.bind(item, pos);
        } else {
            ((BaseFooterHolder) holder).bind(item, pos);
        }
    }

    /**
     * With payloads, only the first one is read and it must be a ListItem. It goes to update on
     * any BaseFooterHolder, and item holders qualify because they extend it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            ListItem item = (ListItem) payloads.get(0);
            if (item == null) {
                return;
            }

            if (holder instanceof BaseFooterHolder) {
                ((BaseFooterHolder) holder).update(item);
            }
        }
    }

    /**
     * An entry of type 2 gives view type 1 (movie holder), and type 6 gives view type 5 (file
     * holder). Entries of other types, and items of other classes, fall through to the superclass
     * value, which onCreateViewHolder has no case for.
     */
    @Override
    public int getItemViewType(int position) {

        ListItem listItem = items.get(position);
        if (listItem instanceof FavoriteEntry) {
            // maps the entry type to the holder view type
            switch (((FavoriteEntry) listItem).type) {
                case 2:
                    return 1;
                case 3:
                    return 2;
                case 4:
                    return 3;
                case 5:
                    return 4;
                case 6:
                    return 5;
            }
        } else if (listItem instanceof FootCountItem) {
            return 6;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole list, which drops any footer item as well.
     */
    public void setData(List<FavoriteEntry> favoriteEntryList) {
        items.clear();
        items.addAll(favoriteEntryList);
        notifyDataSetChanged();
    }

    /**
     * indexOf matches by equals. When the entry is not found, pos is -1 and nothing changes.
     */
    public void removeItem(FavoriteEntry item) {
        int pos = items.indexOf(item);
        if (items.size() > pos && pos >= 0) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The inserted range starts at the old size: with 20 items, appending 10 reports positions 20
     * to 29.
     */
    public void appendData(List<FavoriteEntry> result) {
        int oldSize = items.size();
        items.addAll(result);
        notifyItemRangeInserted(oldSize, result.size());
    }

    public void addItem(ListItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Returns the adapter's own list. Changes made through it send no notify call.
     */
    public List<ListItem> getData() {
        return items;
    }
}
