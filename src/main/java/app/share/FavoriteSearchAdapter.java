/*
 * Lists favorite search results of mixed kinds, picking each row's binder from the item's class
 * and numeric type. registerBinders creates a title binder without a listener and ten row binders
 * that share one Glide request manager and the caller's FavoriteItemListener. addItem skips items
 * already in the list.
 */
package app.share;

import android.app.Activity;
import com.bumptech.glide.RequestManager;


public class FavoriteSearchAdapter extends BaseRecyclerAdapter<ListItem, BaseViewHolder> {

    public Activity activity;
    private RequestManager manager;
    private FavoriteItemListener listener;

    public FavoriteSearchAdapter(Activity activity, RequestManager manager,
        FavoriteItemListener listener) {
        super(null);
        this.activity = activity;
        this.manager = manager;
        this.listener = listener;
        initialize();
    }

    @Override
    protected int getViewType(ListItem item) {
        // FavoriteEntry results map to 8 to 11 and FolderItem collections map to 3 to 6, with
        // types 2 and 3 sharing a row. For example, a FavoriteEntry of type 6 gives 11, the
        // FavoriteFileAdapter row, and a FolderItem of type 3 gives 3, the
        // FavoriteVideoCollectionAdapter row. Unknown types and other classes fall through to 0.
        int type = -1;
        // Single results come as FavoriteEntry (ApiFacade.loadVideoList), the kind the photo and
        // video binders take.
        if (item instanceof FavoriteEntry) {
            type = ((FavoriteEntry) item).type;
            switch (type) {
                case 2:
                case 3:
                    return 8;
                case 4:
                    return 9;
                case 5:
                    return 10;
                case 6:
                    return 11;
            }
        } else if (item instanceof FolderItem) {
            type = ((FolderItem) item).getType();
            switch (type) {
                case 2:
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
                case 6:
                    return 6;
            }
        } else if (item instanceof FavoriteTitle) {
            // Section titles use view type 1 whatever their content.
            return 1;
        }
        return 0;
    }

    @Override
    public void registerBinders() {
        registerBinder(new FavoriteTitleBinder(null));
        registerBinder(new MovieCollectionBinder(manager, listener));
        registerBinder(new FavoriteVideoCollectionAdapter(manager, listener));
        registerBinder(new MusicCollectionBinder(manager, listener));
        registerBinder(new PhotoCollectionBinder(manager, listener));
        registerBinder(new CollectionFileBinder(manager, listener));

        registerBinder(new FavoriteMovieAdapter(manager, listener));
        registerBinder(new FavoriteVideoAdapter(manager, listener));
        registerBinder(new FavoriteMusicAdapter(manager, listener));
        registerBinder(new FavoritePhotoAdapter(manager, listener));
        registerBinder(new FavoriteFileAdapter(manager, listener));
    }

    @Override
    public void addItem(ListItem newItem) {
        // Duplicates are detected with items.contains, so ListItem.equals decides what counts as
        // the same item.
        if (!items.contains(newItem)) {
            super.addItem(newItem);
        }
    }
    
}
