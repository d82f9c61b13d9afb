package app.share;

import android.app.Activity;

import app.share.xw;

/**
 * Chooses a binder by item kind and type code. Every type returned here must equal getViewType of
 * one binder registered below.
 */
public class FavoriteSearchAdapter extends MultiTypeAdapter<ListItem3, BaseViewHolder> {

    public Activity activity;
    private xw manager;
    private FavoriteItemListener listener;

    public FavoriteSearchAdapter(Activity activity, xw manager,
        FavoriteItemListener listener) {
        super(null);
        this.activity = activity;
        this.manager = manager;
        this.listener = listener;
        setupBinders();
    }

    @Override
    protected int getItemViewType(ListItem3 item) {
        // Codes 2 and 3 share a binder: 8 for single items, 3 for folders. Unmatched codes and
        // unknown item kinds fall through to 0.
        int type = -1;
        if (item instanceof CollectionItem) {
            type = ((CollectionItem) item).getMediaType();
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
            type = ((FolderItem) item).getCollectionType();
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
        } else if (item instanceof FavoriteGroupHeader) {
            return 1;
        }
        return 0;
    }

    @Override
    public void registerItemTypes() {
        binders.register(new FavoriteTitleBinder(null));
        binders.register(new MovieCollectionBinder(manager, listener));
        binders.register(new FavoriteVideoCollectionAdapter(manager, listener));
        binders.register(new MusicCollectionBinder(manager, listener));
        binders.register(new PhotoCollectionBinder(manager, listener));
        binders.register(new CollectionFileBinder(manager, listener));

        binders.register(new FavoriteMovieAdapter(manager, listener));
        binders.register(new FavoriteVideoAdapter(manager, listener));
        binders.register(new FavoriteMusicAdapter(manager, listener));
        binders.register(new FavoritePhotoAdapter(manager, listener));
        binders.register(new FavoriteFileAdapter(manager, listener));
    }

    @Override
    public void addItem(ListItem3 newItem) {
        // Duplicates are detected with items.contains, so ListItem3.equals decides what counts as
        // the same item.
        if (!items.contains(newItem)) {
            super.addItem(newItem);
        }
    }
    
}
