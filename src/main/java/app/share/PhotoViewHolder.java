/*
 * Grid cell for one MediaItem2: bind loads an image for it into the cell and makes a tap report
 * that item through the inherited listener, which PhotoPickFragment turns into a pick.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class PhotoViewHolder extends BaseFooterHolder {
    private ImageView itemImage;

    public PhotoViewHolder(ViewGroup parent, RequestManager imageLoader) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.content_holder_item, parent, false), imageLoader);
    }

    @Override
    public void initViews(View itemView) {
        itemImage = itemView.findViewById(R.id.item_img);
    }

    @Override
    public void bind(ListItem item, int position) {
        // Other item types leave the cell as it was, including its old click listener.
        if (!(item instanceof MediaItem2)) {
            return;
        }
        final MediaItem2 mediaItem = (MediaItem2) item;
        ImageLoadHelper.loadContentItem(getContext(), mediaItem, itemImage, R.drawable.common_photo_default_icon);
        // Replaced on every bind so a recycled cell reports the item it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPhotoClicked(mediaItem);
            }
        });
    }

    private void onPhotoClicked(MediaItem2 mediaItem) {
        listener.onItemClick(mediaItem);
    }
}
