/*
 * RecyclerView adapter for the picker grid: it keeps its own copy of a mixed list of albums,
 * photos and camera entries, maps each to a view type and holder, and passes the click listener
 * and multi-select flag to each holder on bind. Payload binds go to the holder's update instead of
 * a full bind.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ListItem> items = new ArrayList<ListItem>();
    private ItemListener<ListItem> clickListener;
    private RequestManager loader;
    private boolean multiSelect = false;


    public PhotoAdapter(RequestManager loader) {
        this.loader = loader;
    }

    public void setClickListener(ItemListener<ListItem> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Copies the elements, so later changes to the caller's list are not seen until the next call.
     */
    public void setItems(List<ListItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    // view types: 1 = album, 2 = photo, 3 = camera
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseFooterHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new AlbumViewHolder(parent, loader);
                break;
            case 2:
                holder = new PhotoViewHolder(parent, loader);
                break;
            case 3:
                holder = new CameraViewHolder(parent, loader);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= items.size()) {
            return;
        }
        ListItem item = items.get(position);

        // The click listener is set after bind; the holders' click handlers read it only when
        // tapped, so this order still works.
        if (holder instanceof BaseFooterHolder) {
            BaseFooterHolder cal = (BaseFooterHolder) holder;
            cal.setEditMode(multiSelect);
            cal.bind(item, position);
            cal.setClickListener(clickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is used, and it must be a ListItem or the cast fails.
            ListItem item = (ListItem) payloads.get(0);
            if (item == null) {
                return;
            }
            if (holder instanceof BaseFooterHolder) {
                BaseFooterHolder viewHolder = (BaseFooterHolder) holder;
                viewHolder.update(item);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        // The checks run in this order, so the first matching type wins; any other type gets the
        // superclass default.
        if (item instanceof BaseItem) {
            return 1;
        }

        if (item instanceof MediaItem2) {
            return 2;
        }

        if (item instanceof CameraItem) {
            return 3;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
