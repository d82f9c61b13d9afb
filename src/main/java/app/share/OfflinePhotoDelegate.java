/*
 * Adapter delegate that shows a media item as a photo tile, with view type 1 and the offline
 * photos layout. Its holder loads the item image through the RequestManager given to the
 * constructor.
 */
package app.share;

import android.support.constraint.Group;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;
import com.meldalia.imt.widget.ProgressWheel;
import com.bumptech.glide.RequestManager;

public class OfflinePhotoDelegate extends BaseTransferItemProvider<MediaItem2, OfflinePhotoDelegate.PhotoViewHolder> {

    public OfflinePhotoDelegate(RequestManager context) {
        this.context = context;
    }

    @Override
    public PhotoViewHolder createHolder() {
        View view = LayoutInflater.from(viewContext).inflate(getLayoutId(), null, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void bindHolder(PhotoViewHolder holder, MediaItem2 item, int position) {
        holder.bind(item);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.offline_photos_item;
    }

    /**
     * Field initializers run after super(view) and before the constructor body, so the views are
     * already found when the body shows the status icon and hides the progress and mask group.
     */
    public class PhotoViewHolder extends TransferItemHolder {

        public PhotoViewHolder(View view) {
            super(view);

            statusView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            maskGroup.setVisibility(View.GONE);
        }

        //view
        private ImageView msgView = (ImageView) findView(R.id.msg_view);
        private ProgressWheel progressView = (ProgressWheel) findView(R.id.progress);
        private ImageView statusView = (ImageView) findView(R.id.status_iv);
        private ImageView retryView = (ImageView) findView(R.id.retry);
        private Group maskGroup = (Group) findView(R.id.mask_group);

        public void bind(MediaItem2 item) {
            loadImage(item);
        }

        /**
         * Only the image changes per item; the status and mask visibility set at construction is
         * not touched here.
         */
        private void loadImage(MediaItem2 item) {
            ImageLoader.load(context, item, msgView);
        }
    }
}
