/*
 * Binds favorite entries that hold a music file into rows showing an album icon, a name and a
 * singer line. It reports clicks, menu taps and each completed bind to a FavoriteItemListener.
 * createHolder inflates a full-width row. bindHolder hands the item to MusicHolder.bind, which
 * quietly ignores anything that is not a FavoriteEntry with a file. onClick sends the item to
 * onItemClick without its position. The binder answers to view type 10.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class FavoriteMusicAdapter extends ItemBinder {
    protected RequestManager host;
    public FavoriteItemListener callback;

    public FavoriteMusicAdapter(RequestManager host, FavoriteItemListener callback) {
        this.host = host;
        this.callback = callback;
    }

    public void bindHolder(FavoriteMusicAdapter.MusicHolder holder, ListItem item, int position) {
        holder.bind(item, position);
    }

    public MusicHolder inflateHolder() {
        // Inflating with a null parent drops the root's layout parameters, so the next line sets
        // RecyclerView params that make the row match the list width and wrap its content.
        View view = LayoutInflater.from(AppContext.getContext()).inflate(this.getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return this.new MusicHolder(view);
    }

    public class MusicHolder extends BaseViewHolder {
        /**
         * These field initializers run after the BaseViewHolder constructor, so itemView is
         * already set when the views are looked up.
         */
        private ImageView albumIcon = (ImageView) itemView.findViewById(R.id.album_icon);
        private TextView albumName = (TextView) itemView.findViewById(R.id.album_name);
        private TextView singer = (TextView) itemView.findViewById(R.id.singer);
        private View moreButton = itemView.findViewById(R.id.more);

        public MusicHolder(View view) {
            super(view);
        }

        /**
         * Returns without touching any view when the item is null, is not a FavoriteEntry, or has
         * no file. In those cases a recycled holder keeps whatever an earlier bind showed.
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
            // The name prefers the file's display name and falls back to its title, then to an
            // empty string. For example, with a display name of "" and a title of "Song", the row
            // shows "Song".
            boolean isEmpty = TextUtils.isEmpty(file.getTitle());
            if (!TextUtils.isEmpty(file.getDisplayName())) {
                this.albumName.setText(file.getDisplayName());
            } else {
                this.albumName.setText(isEmpty ? "" : file.getTitle());
            }
            // The icon comes from the file itself through FileIconLoader, using the binder's Glide
            // RequestManager.
            FileIconLoader.loadFileIcon(FavoriteMusicAdapter.this.host, file, this.albumIcon, false);

            this.singer.setText(item.getSubtitle());

            // A new listener is installed on every bind, so the menu callback always receives the
            // item most recently bound to this holder, with the button as the anchor.
            this.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FavoriteMusicAdapter.this.callback.onItemMenu(MusicHolder.this.moreButton, listItem);
                }
            });
            // This fires on every successful bind, including rebinds of the same item after
            // scrolling, and not on the early-return paths.
            FavoriteMusicAdapter.this.callback.onItemShown(listItem);
        }
    }

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        this.bindHolder((FavoriteMusicAdapter.MusicHolder) holder, (ListItem) item, position);
    }

    @Override
    public BaseViewHolder createHolder() {
        return this.inflateHolder();
    }

    @Override
    public void onClick(BaseViewHolder holder, Object item, int position) {
        this.onClick((FavoriteMusicAdapter.MusicHolder) holder, (ListItem) item, position);
    }

    public void onClick(FavoriteMusicAdapter.MusicHolder holder, ListItem item, int position) {
        this.callback.onItemClick(item);
    }

    @Override
    public int getViewType() {
        // The view type this binder is registered under, matched against the list's own view-type
        // mapping.
        return 10;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_music_holder;
    }
}
