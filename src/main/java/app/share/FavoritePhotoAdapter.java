/*
 * Binds favorite entries that hold a photo into rows that contain a single image view. Taps on a
 * row and each completed bind are reported to a FavoriteItemListener. createHolder inflates a
 * full-width row. bindHolder passes the item to PhotoHolder.bind, which loads the file's image
 * through FileIconLoader and then calls onItemShown. The binder answers to view type 9.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class FavoritePhotoAdapter extends ItemBinder {
    protected RequestManager host;
    public FavoriteItemListener callback;

    public FavoritePhotoAdapter(RequestManager host, FavoriteItemListener callback) {
        this.host = host;
        this.callback = callback;
    }

    public void bindHolder(FavoritePhotoAdapter.PhotoHolder holder, ListItem item, int position) {
        holder.bind(item, position);
    }

    /**
     * Sends only the item to onItemClick. The holder and position are not forwarded.
     */
    public void onClick(FavoritePhotoAdapter.PhotoHolder holder, ListItem item, int position) {
        this.callback.onItemClick(item);
    }

    public PhotoHolder inflateHolder() {
        // The parent is null at inflation, so the RecyclerView layout params set on the next line
        // are what make the row full width with wrapped height.
        View view = LayoutInflater.from(AppContext.getContext()).inflate(this.getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return this.new PhotoHolder(view);
    }

    public class PhotoHolder extends BaseViewHolder {
        /**
         * The lookup runs as a field initializer after super(view), when itemView is available.
         */
        private ImageView photo = (ImageView) itemView.findViewById(R.id.photo);

        public PhotoHolder(View view) {
            super(view);
        }

        /**
         * A null item, an item that is not a FavoriteEntry, or an entry without a file ends the
         * bind early. In that case no image load starts and onItemShown is not called.
         */
        public void bind(ListItem listItem, int position) {
            if (listItem == null) {
                return;
            }
            if (!(listItem instanceof FavoriteEntry)) {
                return;
            }
            FavoriteEntry item = (FavoriteEntry) listItem;
            FileEntry file = item.getFile();
            if (file == null) {
                return;
            }
            FileIconLoader.loadFileIcon(FavoritePhotoAdapter.this.host, file, this.photo, false);
            FavoritePhotoAdapter.this.callback.onItemShown(listItem);
        }
    }

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        // The casts assume the holder came from this binder's createHolder and the item is a
        // ListItem. Anything else throws ClassCastException.
        this.bindHolder((FavoritePhotoAdapter.PhotoHolder) holder, (ListItem) item, position);
    }

    @Override
    public BaseViewHolder createHolder() {
        return this.inflateHolder();
    }

    @Override
    public void onClick(BaseViewHolder holder, Object item, int position) {
        this.onClick((FavoritePhotoAdapter.PhotoHolder) holder, (ListItem) item, position);
    }

    @Override
    public int getViewType() {
        // The view type this binder is registered under.
        return 9;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_photo_holder;
    }
}
