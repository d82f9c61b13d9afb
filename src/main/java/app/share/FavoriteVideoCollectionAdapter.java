/*
 * Binds a video collection, given as a FolderItem, into a row with a cover image, a count badge, a
 * name, a summary line and a more button. FavoriteSearchAdapter maps FolderItem types 2 and 3 to
 * view type 3, the value this binder returns. bind fills the summary and name and wires the more
 * button, while bindHeader picks and loads the cover and sets the badge. Row taps go to
 * onItemClick, more-button taps go to onItemMenu, and each completed bind goes to onItemShown.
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
import com.bumptech.glide.Priority;


public class FavoriteVideoCollectionAdapter extends ItemBinder<ListItem, FavoriteVideoCollectionAdapter.VideoCollectionHolder> {

    protected RequestManager manager;
    private FavoriteItemListener listener;

    public FavoriteVideoCollectionAdapter(RequestManager manager, FavoriteItemListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void bindHolder(VideoCollectionHolder holder, ListItem data, int index) {
        holder.bind(data, index);
    }

    @Override
    public VideoCollectionHolder createHolder() {
        View itemView = LayoutInflater.from(AppContext.get())
            .inflate(getLayoutId(), null, false);
        itemView.setLayoutParams(
            new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new VideoCollectionHolder(itemView);
    }

    @Override
    public void onClick(VideoCollectionHolder holder, ListItem data, int index) {
        listener.onItemClick(data);
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_video_collection_holder;
    }

    public class VideoCollectionHolder extends BaseViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView sizeView;
        private TextView countView;
        private View moreView;

        public VideoCollectionHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) findView(R.id.file_list_icon);
            nameView = (TextView) findView(R.id.file_list_name);
            sizeView = (TextView) findView(R.id.file_list_size);
            countView = (TextView) findView(R.id.file_count);
            moreView = findView(R.id.more);
        }

        public void bind(ListItem item, int index) {
            // Null items and items that are not a FolderItem return before any view changes,
            // leaving a recycled row as it was and firing no shown event.
            if (item == null) {
                return;
            }
            if (!(item instanceof FolderItem)) {
                return;
            }

            FolderItem folder = (FolderItem) item;
            bindHeader(folder);
            // Virtual folders show the count and label even when the count is 0. Other folders
            // drop the count part when fileCount is 0 and drop the size part when totalSize is 0,
            // with the middle dot only when both are present. So 3 files and size 0 give 3 and the
            // label, 0 files and a size give just the formatted size, and both 0 give empty text.
            if (folder.isVirtual) {
                String fmt = String.format("%d %s",
                    folder.fileCount,
                    itemView.getResources()
                        .getString(R.string.common_content_videos));
                sizeView.setText(fmt);
            } else {
                String fmt = (folder.fileCount == 0 ? "" : folder.fileCount + " " +
                    itemView.getResources()
                        .getString(R.string.common_content_videos)) + (folder.fileCount == 0 || folder.totalSize == 0 ?
                    "" :
                    " · ") + (folder.totalSize == 0 ? "" : NumberFormatter
                    .formatDateTimePair(itemView.getContext(), folder.totalSize));
                sizeView.setText(fmt);
            }
            nameView.setText(folder.getName());
            // The more button is hidden for virtual folders, but its listener is still set.
            moreView.setVisibility(folder.isVirtual ? View.GONE : View.VISIBLE);
            moreView.setOnClickListener(v -> onMoreClick(item, v));
            listener.onItemShown(item);
        }

        private void onMoreClick(ListItem item, View view) {
            listener.onItemMenu(view, item);
        }

        private void bindHeader(FolderItem folder) {
            // The cover source is coverUrl when non-empty, else the first file's remote URL, else
            // the empty string. The default video icon drawable is passed to the loader along with
            // it.
            String imageUrl = "";

            if (folder != null) {
                if (!TextUtils.isEmpty(folder.coverUrl)) {
                    imageUrl = folder.coverUrl;
                } else {
                    if (folder.files == null) {
                        imageUrl = "";
                    } else {
                        if (folder.files.size() > 0) {
                            FileEntry file = folder.files.get(0);
                            imageUrl = file.getRemoteUrl();
                        } else {
                            imageUrl = "";
                        }
                    }
                }
            }

            ImageLoadHelper.loadUrl(manager,
                imageUrl,
                iconView,
                R.drawable.common_video_default_icon,
                Priority.NORMAL,
                null);

            // For example, fileCount 5 shows 4+, while fileCount 1 or 0 hides the badge.
            if (folder != null) {
                // the badge counts the items beyond the one shown as cover
                int emptyFileCount = folder.fileCount - 1;
                if (emptyFileCount <= 0) {
                    countView.setVisibility(View.GONE);
                } else {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(emptyFileCount + "+");
                }
            }
        }
        
    }
}
