/*
 * Grid row that shows one album: bind fills its name, item count and cover from a BaseItem and
 * makes the whole row report that album through the listener inherited from BaseFooterHolder.
 * PhotoAdapter creates it for view type 1.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class AlbumViewHolder extends BaseFooterHolder {
    private ImageView albumImage;
    private TextView albumName;
    private TextView albumCount;

    public AlbumViewHolder(ViewGroup parent, RequestManager imageLoader) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.content_holder_album, parent, false), imageLoader);
    }

    @Override
    public void initViews(View itemView) {
        albumImage = itemView.findViewById(R.id.album_img);
        albumName = itemView.findViewById(R.id.album_name);
        albumCount = itemView.findViewById(R.id.album_count);
    }

    @Override
    public void bind(ListItem item, int position) {
        // Any other item type leaves the row showing whatever it held before.
        if (!(item instanceof BaseItem)) {
            return;
        }

        final BaseItem album = (BaseItem) item;
        albumName.setText(album.getName());
        albumCount.setText(String.valueOf(album.getCount()));
        // Only the cover at index 0 is loaded, and the gallery drawable is passed as the default
        // image.
        ImageLoadHelper.loadContentItem(getContext(), album.getCover(0), albumImage, R.drawable.camera_gallery_default);
        // A new listener is set on each bind so a recycled row reports the album it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAlbumClicked(album);
            }
        });
    }

    private void onAlbumClicked(BaseItem album) {
        listener.onItemClick(album);
    }
}
