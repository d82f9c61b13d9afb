/*
 * Backs the favorites list and lets a group row expand in place. expandGroup inserts a group's
 * children directly after it, and collapseGroup removes that same run again. The group's expanded
 * flag records which of the two states the list is in, and each method checks it first so that
 * neither runs twice in a row. refreshItem swaps in a new instance of a stored item and redraws
 * only title and expand rows that are on screen, without a full rebind.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import com.bumptech.glide.RequestManager;

import java.util.List;

/**
 * Adapter for the favorites list. Each ListItem gets a view type from getItemType, and
 * registerBinders supplies the binders that draw those types.
 */
public class FavoriteAdapter2 extends BaseRecyclerAdapter<ListItem, BaseViewHolder> {
    private RequestManager imageLoader;
    public Activity activity;
    private FavoriteItemListener listener;

    public FavoriteAdapter2(Activity activity, RequestManager imageLoader, FavoriteItemListener listener) {
        // The base class starts with no data. The three fields are set before initialize(), so any
        // setup that it triggers can read the listener and the image loader.
        super(null);
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.listener = listener;
        initialize();
    }

    @Override
    protected int getViewType(ListItem item) {
        if (item instanceof FavoriteTitle) {
            return 1;
        }
        if (item instanceof FolderItem) {
            // Folder types 2 to 6 pass through unchanged, so a getType() of 4 gives view type 4,
            // which PhotoCollectionBinder draws; any other folder type falls out of the switch.
            switch (((FolderItem) item).getType()) {
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
                case 6:
                    return 6;
                default:
                    break;
            }
        } else if (item instanceof FavoriteGroup) {
            return 7;
        }
        // Returned for unknown folder types and for any other ListItem class.
        return 0;
    }

    @Override
    public void registerBinders() {
        ItemBinder binder = new FavoriteTitleBinder(listener);
        registerBinder(binder);
        binder = new FavoriteExpandBinder(listener);
        registerBinder(binder);
        binder = new MovieCollectionBinder(imageLoader, listener);
        registerBinder(binder);
        binder = new FavoriteVideoCollectionAdapter(imageLoader, listener);
        registerBinder(binder);
        binder = new MusicCollectionBinder(imageLoader, listener);
        registerBinder(binder);
        binder = new PhotoCollectionBinder(imageLoader, listener);
        registerBinder(binder);
        binder = new CollectionFileBinder(imageLoader,listener);
        registerBinder(binder);
    }

    @Override
    public void addItem(ListItem item) {
        // An item already present, judged by equals, is silently dropped rather than added twice.
        if (getItems().contains(item)) {
            return;
        }
        super.addItem(item);
    }

    public void refreshItem(ListItem item, RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // The item is found by equals, so the caller may pass a new instance equal to the stored
        // one, and that instance then replaces it.
        int pos = getItems().indexOf(item);
        if (pos < 0) {
            return;
        }
        getItems().set(pos, item);
        // This is null when the row is off screen, in which case only the stored data changes and
        // the row binds normally when it comes back.
        RecyclerView.ViewHolder itemHolder = recyclerView.findViewHolderForAdapterPosition(pos);
        if (itemHolder == null || !(itemHolder instanceof BaseViewHolder)) {
            return;
        }
        // The binder is picked by the holder's view type. Only expand and title rows are redrawn
        // here.
        ItemBinder itemBinder = getBinders().get(itemHolder.getItemViewType());
        if(itemBinder instanceof FavoriteExpandBinder){
            FavoriteGroup group = (FavoriteGroup)item;
            FavoriteExpandBinder binder = (FavoriteExpandBinder)itemBinder;
            // Converts the layout position to a data index by taking away the header rows.
            int position = itemHolder.getLayoutPosition() - getHeaderCount();
            binder.setExpanded((FavoriteExpandBinder.ExpandHolder)itemHolder,group,position);
        }else if(itemBinder instanceof FavoriteTitleBinder){
            FavoriteTitle title = (FavoriteTitle)item;
            FavoriteTitleBinder binder = (FavoriteTitleBinder)itemBinder;
            int position = itemHolder.getLayoutPosition() - getHeaderCount();
            binder.bindTitle((FavoriteTitleBinder.TitleHolder)itemHolder , title, position);
        }
    }

    /**
     * Shows the items held by the group at position (a data index) right after it.
     */
    @SuppressWarnings("unchecked")
    public void expandGroup(int position) {
        ListItem item = getItem(position);
        // Stops non-groups, and stops a second expand that would insert the children twice.
        if (!(item instanceof ItemGroup) || ((ItemGroup) item).isExpanded()) {
            return;
        }
        ItemGroup group = (ItemGroup) item;
        group.setExpanded(true);
        // The children go right after the group, so a group at index 3 with 2 children puts them
        // at 4 and 5.
        addItems(position + 1, (List<ListItem>) group.getItems());
    }

    /**
     * Takes the items that expandGroup showed after the group at position out again.
     */
    public void collapseGroup(int position) {
        ListItem item = getItem(position);
        if (!(item instanceof ItemGroup) || !((ItemGroup) item).isExpanded()) {
            return;
        }
        ItemGroup group = (ItemGroup) item;
        group.setExpanded(false);
        // Clamped so the removed range never runs past the end. For example, a group at 8 in a
        // 10-item list with 4 children removes only the 1 item at index 9.
        int count = Math.min(group.getItems().size(), getItems().size() - position - 1);
        // Relies on the children still sitting directly after the group, in the order expandGroup
        // inserted them.
        getItems().subList(position + 1, position + 1 + count).clear();
        // The notification uses adapter positions, so the header count is added back; with one
        // header, a group at 3 with 2 children reports removal from 5, count 2.
        notifyItemRangeRemoved(position + 1 + getHeaderCount(), count);
    }
}
