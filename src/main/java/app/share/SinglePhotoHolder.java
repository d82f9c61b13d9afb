package app.share;

import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;

/**
 * Row of one photo sent or received in a transfer session: the time line and the photo, loaded
 * from its file.
 */
public class SinglePhotoHolder extends MessageViewHolder {
    public ImageView imageView;

    public SinglePhotoHolder(View itemView) {
        super(itemView, true);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        imageView = (ImageView) view.findViewById(R.id.photo);
    }

    /**
     * Items that are not transfers leave the row as it was.
     */
    @Override
    public void bind(AbstractMediaParam item, int position) {
        super.bind(item, position);
        if (!(item instanceof TransferItem) || imageView == null) {
            return;
        }
        String path = ((TransferItem) item).getTask().getFilePath();
        getImageLoader().load(path).placeholder(R.drawable.common_photo_default_icon).into(imageView);
    }
}
