/*
 * Renders a FolderItem of type 5 as a music row. The row shows the folder name, an icon from the
 * folder's first file, and an info line of file count and total size. bindData fills the views,
 * wires the overflow view to the listener's onItemMenu, and reports onItemShown. A tap on the
 * whole row goes to onItemClick.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;
import com.bumptech.glide.RequestManager;

public class MusicCollectionBinder extends ItemBinder<ListItem, MusicCollectionBinder.MusicCollectionHolder> {
    /**
     * Glide request manager that FavoriteAdapter2 shares with every binder; FileIconLoader uses it
     * for the cover icon.
     */
    protected RequestManager imageLoader;
    public FavoriteItemListener listener;

    public MusicCollectionBinder(RequestManager imageLoader, FavoriteItemListener listener) {
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        // Matches folder type 5 in FavoriteAdapter2.getViewType.
        return 5;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_music_collection_holder;
    }

    @Override
    public MusicCollectionHolder createHolder() {
        // A null parent means the layout root's own params are dropped, so full-width,
        // wrap-content RecyclerView params are set right after.
        View view = LayoutInflater.from(AppContext.get()).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MusicCollectionHolder(view);
    }

    @Override
    public void bindHolder(MusicCollectionHolder viewHolder, ListItem item, int position) {
        viewHolder.bindData(item, position);
    }

    @Override
    public void onClick(MusicCollectionHolder viewHolder, ListItem item, int position) {
        listener.onItemClick(item);
    }

    public class MusicCollectionHolder extends BaseViewHolder {

        private TextView fileName = (TextView) findView(R.id.file_name);
        private TextView fileInfo = (TextView) findView(R.id.file_info);
        private View more = findView(R.id.more);
        private ImageView coverBg = (ImageView) findView(R.id.cover_bg);

        public MusicCollectionHolder(View v) {
            super(v);
        }

        public void bindData(ListItem model, int position) {
            // Other item types leave the holder unchanged and report nothing to the listener.
            if (model == null || !(model instanceof FolderItem)) {
                return;
            }
            FolderItem item = (FolderItem) model;
            fileName.setText(item.getName());
            long totalSize = item.totalSize;
            long fileCount = item.fileCount;
            List<FileEntry> files = item.files;
            // With no files, coverBg is not touched and keeps the icon from the holder's last
            // bind.
            if (files != null && item.files.size() > 0) {
                FileIconLoader.loadFileIcon(imageLoader, item.files.get(0), coverBg, false);
            }
            StringBuilder timeBuilder = new StringBuilder();
            // For example, 12 files and a nonzero size give "12 <files label> · <size>". A zero
            // count or a zero size drops that part and the separator with it.
            timeBuilder.append(fileCount == 0 ? "" : fileCount + " " + itemView.getResources().getString(R.string.common_content_files));
            timeBuilder.append(fileCount == 0 || totalSize == 0 ? "" : " · ");
            timeBuilder.append(totalSize == 0 ? "" : NumberFormatter.formatDateTimePair(itemView.getContext(), totalSize));
            String info = timeBuilder.toString();
            fileInfo.setText(info);
            // No overflow menu for virtual folders.
            more.setVisibility(item.isVirtual?View.GONE:View.VISIBLE);
            more.setOnClickListener(view -> onMoreClicked(model, view));
            // Fires on every bind, including each rebind while scrolling.
            listener.onItemShown(model);
        }

        private void onMoreClicked(ListItem model, View view) {
            listener.onItemMenu(view, model);
        }
    }

}
