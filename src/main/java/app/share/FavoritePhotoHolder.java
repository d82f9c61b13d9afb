/*
 * Binds a favorite photo row. It inflates the photo layout, keeps its image view, and on each bind
 * lets the base holder bind the entry before loading the file's icon into that image.
 */
package app.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class FavoritePhotoHolder extends BaseItemHolder {

    private ImageView photoView;

    public FavoritePhotoHolder(ViewGroup parent, Context context, RequestManager imageLoader2, FavoriteItemListener itemListener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorite_photo_holder, parent, false), context, imageLoader2, itemListener);
    }

    @Override
    public void initViews(View itemView) {
        photoView = itemView.findViewById(R.id.photo);
    }

    @Override
    public void bind(ListItem li, int position) {
        // The cast assumes every item routed here is a FavoriteEntry. The base bind runs before
        // the file check, so it happens even when the entry has no file.
        FavoriteEntry entry = (FavoriteEntry) li;
        super.bind(entry, position);
        FileEntry file = entry.getFile();
        if(file == null) {
            return;
        }
        // With a null file, the method returns before this point and the image view keeps its
        // previous content.
        FileIconLoader.loadFileIcon(getImageLoader(), file, photoView, false);
    }
}
