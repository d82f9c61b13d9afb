/*
 * Shows photo URLs as rows of movie_photo_item, loading each through the shared Glide
 * RequestManager and handing a tapped photo's URL to the ItemListener.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class MoviePhotoAdapter extends BaseRecyclerAdapter<String, BaseViewHolder> {

  private ItemListener clickListener;
  private RequestManager imageLoader;
  private int photoSize;

  public MoviePhotoAdapter(RequestManager imageLoader,
      ItemListener clickListener) {
    super(R.layout.movie_photo_item);
    this.imageLoader = imageLoader;
    this.clickListener = clickListener;
    // Read once at construction, with the pixel dimension truncated to int.
    photoSize = (int) AppContext.get().getResources().getDimension(R.dimen.common_67);
  }

  @Override
  protected void convert(BaseViewHolder vh, String item) {
    ImageView photo = (ImageView) vh.findView(R.id.photo);
    ImageLoadHelper.loadUrlSized(imageLoader, item, photo, Integer.MAX_VALUE,
        photoSize, 0, 0, null, null);
    photo.setOnClickListener(v -> onPhotoClicked(item, v));
  }

  private void onPhotoClicked(String url, View view) {
    // The listener is not null-checked, so one must be given to the constructor before any tap.
    clickListener.onItemClick(url);
  }
}
