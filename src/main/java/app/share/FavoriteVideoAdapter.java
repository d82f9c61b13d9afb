/*
 * Binds favorite entries that hold a video into rows showing a cover, a name, a time label, a
 * description line and a menu button. It reports clicks, menu taps and completed binds to a
 * FavoriteItemListener. createHolder inflates a full-width row. bindHolder passes the item to
 * VideoHolder.bind, which builds the description from the size, the post's view count and the
 * subtitle. onClick forwards only the item. The binder answers to view type 8.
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

public class FavoriteVideoAdapter extends ItemBinder {
    protected RequestManager host;
    private FavoriteItemListener callback;

    public FavoriteVideoAdapter(RequestManager host, FavoriteItemListener callback) {
        this.host = host;
        this.callback = callback;
    }

    public void bindHolder(FavoriteVideoAdapter.VideoHolder holder, ListItem item, int position) {
        holder.bind(item, position);
    }

    public VideoHolder inflateHolder() {
        View view = LayoutInflater.from(AppContext.getContext()).inflate(this.getLayoutId(), null, false);
        // Because inflation used a null parent, explicit RecyclerView params are needed to make
        // the row match the list width.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return this.new VideoHolder(view);
    }

    public void onClick(FavoriteVideoAdapter.VideoHolder holder, ListItem item, int position) {
        this.callback.onItemClick(item);
    }

    public class VideoHolder extends BaseViewHolder {
        private ImageView cover = (ImageView) itemView.findViewById(R.id.cover);
        private TextView name = (TextView) itemView.findViewById(R.id.name);
        private TextView time = (TextView) itemView.findViewById(R.id.time);
        private TextView albumDesc = (TextView) itemView.findViewById(R.id.album_desc);
        private View moreButton = itemView.findViewById(R.id.more);

        public VideoHolder(View view) {
            super(view);
        }

        /**
         * Returns early, leaving the views untouched, for a null item, a non-FavoriteEntry item,
         * or an entry without a file.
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
            // The title passes through HighlightHelper.formatTitle. Both branches below end up
            // showing that text when it is non-empty and an empty string otherwise, including when
            // it is null.
            String title = HighlightHelper.formatTitle(file.getTitle());
            boolean isEmpty = TextUtils.isEmpty(title);
            if (!TextUtils.isEmpty(title)) {
                this.name.setText(title);
            } else {
                this.name.setText(isEmpty ? "" : title);
            }
            FileIconLoader.loadFileIcon(FavoriteVideoAdapter.this.host, file, this.cover, false);

            // The description is built by appending parts separated by " · ". The first part is
            // the size text from formatDateTimePair. If a post is attached, its viewCount
            // formatted by formatCount and the views label are added. A non-empty subtitle is
            // added last. With no post and an empty subtitle, only the size text remains.
            String albumDesc = NumberFormatter.formatDateTimePair(FavoriteVideoAdapter.this.context, file.getLength());
            if (item.getPost() != null) {
                albumDesc = albumDesc + " · " + NumberFormatter.formatCount(item.getPost().viewCount) + " " + FavoriteVideoAdapter.this.context.getString(R.string.common_content_views);
            }
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                albumDesc = albumDesc + " · " + item.getSubtitle();
            }
            // An empty description leaves the view's previous text in place rather than clearing
            // it.
            if (!TextUtils.isEmpty(albumDesc)) {
                this.albumDesc.setText(albumDesc);
            }

            // The time label is formatted by formatDuration from the file's getFileSize value.
            this.time.setText(NumberFormatter.formatDuration(file.getFileSize()));
            // Re-registered on every bind so a tap refers to the item bound most recently.
            this.moreButton.setOnClickListener(view -> this.onMoreClicked(listItem, view));
            FavoriteVideoAdapter.this.callback.onItemShown(listItem);
        }

        /**
         * The listener receives the holder's moreButton as its anchor, which is the same view that
         * was clicked.
         */
        private void onMoreClicked(ListItem listItem, View view) {
            FavoriteVideoAdapter.this.callback.onItemMenu(this.moreButton, listItem);
        }
    }

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        this.bindHolder((FavoriteVideoAdapter.VideoHolder) holder, (ListItem) item, position);
    }

    @Override
    public BaseViewHolder createHolder() {
        return this.inflateHolder();
    }

    @Override
    public void onClick(BaseViewHolder holder, Object item, int position) {
        this.onClick((FavoriteVideoAdapter.VideoHolder) holder, (ListItem) item, position);
    }

    @Override
    public int getViewType() {
        // The view type this binder is registered under.
        return 8;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_video_holder;
    }
}
