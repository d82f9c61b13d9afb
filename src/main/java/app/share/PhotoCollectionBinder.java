/*
 * Binds FolderItems of type 4 as a photo strip. The strip has a title with the file count, up to
 * three thumbnails sized from the screen width, an "N+" label for files beyond three, and an
 * overflow button. bindData splits on isVirtual: virtual folders fill the slots from their files
 * list in order, and other folders go through loadPhotos, which puts the cover URL in the first
 * slot. Every path that binds a FolderItem reports onItemShown, including the early return for an
 * empty virtual folder. All thumbnails load through ImageLoadHelper with a video default icon as
 * the placeholder.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;

public class PhotoCollectionBinder extends ItemBinder<ListItem, PhotoCollectionBinder.PhotoCollectionHolder> {
    public FavoriteItemListener listener;
    protected RequestManager imageLoader;

    public PhotoCollectionBinder(RequestManager imageLoader, FavoriteItemListener listener) {
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_photo_collection_holder;
    }

    @Override
    public PhotoCollectionHolder createHolder() {
        View view = LayoutInflater.from(AppContext.get()).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new PhotoCollectionHolder(view);
    }

    @Override
    public void bindHolder(PhotoCollectionHolder viewHolder, ListItem item, int position) {
        viewHolder.bindData(item, position);
    }

    @Override
    public void onClick(PhotoCollectionHolder viewHolder, ListItem item, int position) {
        listener.onItemClick(item);
    }

    public class PhotoCollectionHolder extends BaseViewHolder {

        private TextView folderTitle = (TextView) findView(R.id.folder_title);
        private TextView totalSize = (TextView) findView(R.id.total_size);
        private ImageView photo1 = (ImageView) findView(R.id.photo1);
        private ImageView photo2 = (ImageView) findView(R.id.photo2);
        private ImageView photo3 = (ImageView) findView(R.id.photo3);
        private View more = findView(R.id.more);
        /**
         * Width in pixels, computed once per holder and applied to photo1 on every bind. For
         * example, a 1080-pixel screen with common_40 at 120 pixels gives (1080 - 120) / 3 = 320.
         */
        private int thumbnailSize;

        public PhotoCollectionHolder(View v) {
            super(v);
            // Three thumbnails share the screen width minus the side margins
            thumbnailSize = (StringUtils.getScreenWidth(AppContext.get())
                    - itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.common_40)) / 3;
        }

        public void bindData(ListItem model, int position) {
            if (model == null || !(model instanceof FolderItem)) {
                return;
            }
            FolderItem item = (FolderItem) model;
            String coverUrl;
            if (model == null) {
                folderTitle.setText("");
                coverUrl = "";
            } else {
                coverUrl = item.coverUrl;
                // A folder "Trip" with fileCount 9 shows "Trip (9)", whether or not it is virtual.
                folderTitle.setText(item.getName() + " (" + item.fileCount + ")");
            }
            // Only photo1's width is forced; photo2 and photo3 keep the widths from the layout.
            photo1.getLayoutParams().width = thumbnailSize;
            // Virtual folders take their thumbnails from files 0, 1 and 2 in order and never use
            // coverUrl.
            if (item.isVirtual) {
                if (item.files != null) {
                    List<FileEntry> files = item.files;
                    if (files == null || files.size() <= 0) {
                        photo1.setVisibility(View.INVISIBLE);
                        photo2.setVisibility(View.INVISIBLE);
                        photo3.setVisibility(View.INVISIBLE);
                        // An empty virtual folder hides the overflow button and reports
                        // onItemShown before this return.
                        more.setVisibility(View.GONE);
                        listener.onItemShown(model);
                        return;
                    }
                    // Three or more files fill all three slots. Two files fill two slots and leave
                    // the third invisible. A single file fills only photo1.
                    if (files.size() >= 3) {
                        ImageLoadHelper.loadUrl(imageLoader, files.get(0).getRemoteUrl(), photo1, R.drawable.common_video_default_icon, Priority.NORMAL,null);
                        ImageLoadHelper.loadUrl(imageLoader, files.get(1).getRemoteUrl(), photo2, R.drawable.common_video_default_icon, Priority.NORMAL,null);
                        ImageLoadHelper.loadUrl(imageLoader, files.get(2).getRemoteUrl(), photo3, R.drawable.common_video_default_icon, Priority.NORMAL,null);
                        photo1.setVisibility(View.VISIBLE);
                        photo2.setVisibility(View.VISIBLE);
                        photo3.setVisibility(View.VISIBLE);
                    } else if (files.size() == 2) {
                        ImageLoadHelper.loadUrl(imageLoader, files.get(0).getRemoteUrl(), photo1, R.drawable.common_video_default_icon, Priority.NORMAL,null);
                        ImageLoadHelper.loadUrl(imageLoader, files.get(1).getRemoteUrl(), photo2, R.drawable.common_video_default_icon, Priority.NORMAL,null);
                        photo1.setVisibility(View.VISIBLE);
                        photo2.setVisibility(View.VISIBLE);
                        photo3.setVisibility(View.INVISIBLE);
                    } else {
                        photo1.setVisibility(View.VISIBLE);
                        photo2.setVisibility(View.INVISIBLE);
                        photo3.setVisibility(View.INVISIBLE);
                        ImageLoadHelper.loadUrl(imageLoader, files.get(0).getRemoteUrl(),
                                photo1, R.drawable.common_video_default_icon, Priority.NORMAL, null);
                    }
                    // For example, fileCount 10 shows "7+", while 3 or fewer hide the label; this
                    // count is separate from how many files the list actually holds.
                    int moreFileSize = item.fileCount - 3;
                    if (moreFileSize <= 0) {
                        totalSize.setVisibility(View.GONE);
                    } else {
                        totalSize.setVisibility(View.VISIBLE);
                        totalSize.setText(moreFileSize + "+");
                    }
                } else {
                    // When there is no files list at all, every slot loads an empty URL with the
                    // placeholder and stays visible. This differs from an empty list, which hides
                    // them.
                    ImageLoadHelper.loadUrl(imageLoader, "", photo1, R.drawable.common_video_default_icon, Priority.NORMAL,null);
                    ImageLoadHelper.loadUrl(imageLoader, "", photo2, R.drawable.common_video_default_icon, Priority.NORMAL,null);
                    ImageLoadHelper.loadUrl(imageLoader, "", photo3, R.drawable.common_video_default_icon, Priority.NORMAL,null);
                    photo1.setVisibility(View.VISIBLE);
                    photo2.setVisibility(View.VISIBLE);
                    photo3.setVisibility(View.VISIBLE);
                    // The label is hidden here whatever fileCount says.
                    totalSize.setVisibility(View.GONE);
                }
            } else {
                // Non-virtual folders send coverUrl in as the candidate for the first slot.
                loadPhotos(coverUrl, item);
            }
            // Virtual folders always hide the button at this point, and non-virtual folders always
            // show it.
            more.setVisibility(item.isVirtual?View.GONE:View.VISIBLE);
            more.setOnClickListener(view -> onMoreClicked(model, view));
            listener.onItemShown(model);
        }

        private void onMoreClicked(ListItem model, View view) {
            listener.onItemMenu(view, model);
        }

        /**
         * photo1 shows the cover URL, or the first file's URL when the cover is empty. With 3 or
         * more files, photo2 and photo3 show files 1 and 2. With exactly 2 files, only photo2 gets
         * file 1. With no files all three slots go INVISIBLE, the count label is hidden and the
         * method returns.
         */
        private void loadPhotos(String currentItem, FolderItem folderItem) {
            List<FileEntry> files = folderItem.files;
            // A null list is treated the same as an empty one.
            if (files == null || files.size() <= 0) {
                photo1.setVisibility(View.INVISIBLE);
                photo2.setVisibility(View.INVISIBLE);
                photo3.setVisibility(View.INVISIBLE);
                totalSize.setVisibility(View.GONE);
                return;
            }
            // Falls back to file 0 only when no cover URL is set, so with a cover set, file 0
            // never appears.
            if(TextUtils.isEmpty(currentItem)){
                ImageLoadHelper.loadUrl(imageLoader, files.get( 0).getRemoteUrl(), photo1, R.drawable.common_video_default_icon, Priority.NORMAL,null);
            }else {
                ImageLoadHelper.loadUrl(imageLoader, currentItem, photo1, R.drawable.common_video_default_icon, Priority.NORMAL,null);
            }
            photo1.setVisibility(View.VISIBLE);
            if (files.size() >= 3) {
                ImageLoadHelper.loadUrl(imageLoader, files.get( 1).getRemoteUrl(), photo2, R.drawable.common_video_default_icon, Priority.NORMAL,null);
                ImageLoadHelper.loadUrl(imageLoader, files.get( 2).getRemoteUrl(), photo3, R.drawable.common_video_default_icon, Priority.NORMAL,null);
                photo2.setVisibility(View.VISIBLE);
                photo3.setVisibility(View.VISIBLE);
            } else if (files.size() == 2) {
                ImageLoadHelper.loadUrl(imageLoader, files.get( 1).getRemoteUrl(), photo2, R.drawable.common_video_default_icon, Priority.NORMAL,null);
                photo2.setVisibility(View.VISIBLE);
                photo3.setVisibility(View.INVISIBLE);
            } else {
                // With exactly one file, only photo1 is visible.
                photo2.setVisibility(View.INVISIBLE);
                photo3.setVisibility(View.INVISIBLE);
            }
            // Based on fileCount rather than the size of the list, so 3 loaded files with
            // fileCount 12 show "9+".
            int moreFileSize = folderItem.fileCount - 3;
            if (moreFileSize <= 0) {
                totalSize.setVisibility(View.GONE);
            } else {
                totalSize.setVisibility(View.VISIBLE);
                totalSize.setText(moreFileSize + "+");
            }
        }
    }

}
