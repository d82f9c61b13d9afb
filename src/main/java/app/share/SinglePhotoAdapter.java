/*
 * Shows a post as one photo whose view size follows the photo's aspect ratio. Binding sizes the
 * view and loads the image, from the local path for queued messages whose file exists or else from
 * the remote URL. It also sets a click handler that routes type 6 messages to onUserListClick and
 * all others to onDescriptionClick. The photo's Glide load is cleared on recycle.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class SinglePhotoAdapter extends PostDelegate<SinglePhotoAdapter.SinglePhotoHolder, Post> {
  public Activity activity;
  private RequestManager imageLoader;
  private DiscoveryActionListener listener;

  public SinglePhotoAdapter(Activity activity, RequestManager imageLoader, DiscoveryActionListener listener) {
    this.activity = activity;
    this.imageLoader = imageLoader;
    this.listener = listener;
  }

  @Override
  public int getViewType() {
    return 2;
  }

  @Override
  public int getLayoutId() {
    return R.layout.post_holder_single_photo;
  }

  @Override
  public void bindHolder(SinglePhotoHolder holder, Post item, int position) {
    holder.bind(item, position);
  }

  @Override
  public SinglePhotoHolder createHolder() {
    View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    return new SinglePhotoHolder(view, activity, imageLoader, listener);
  }

  @Override
  public void bindSingle(SinglePhotoHolder holder, Post item, int position) {
    holder.updateCounts(item);
  }


  public class SinglePhotoHolder extends PostViewHolder {

    public ImageView photo;

    public SinglePhotoHolder(View itemView, Activity activity, RequestManager imageLoader, DiscoveryActionListener listener) {
      super(itemView, activity, imageLoader, listener);
      photo = (ImageView) itemView.findViewById(R.id.photo);
    }

    @Override
    public void bind(final Post message, int position) {
      super.bind(message, position);
      final ChatMessage chatMessage = message.getMessage();
      if (chatMessage == null) {
        return;
      }

      loadPhoto(chatMessage.getFileAt(0), chatMessage.isQueued());

      // The listener is replaced on every bind so it captures the current message rather than the
      // one a reused holder showed before.
      photo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (chatMessage.getType() == 6) {
            onUserListClick(message, 0);
          } else {
            onDescriptionClick(message);
          }
        }
      });
    }


    private void loadPhoto(FileEntry fileEntry, boolean original) {
      // Without a file, the photo view keeps its previous size and image.
      if (fileEntry == null)
        return;

      // 设置图片宽高
      sizePhoto(SinglePhotoAdapter.this.context, photo.getLayoutParams(), fileEntry);

      String photoUrl = original && FileUtils.fileExists(fileEntry.getPath()) ? fileEntry.getPath() : fileEntry.getRemoteUrl();

      ImageLoadHelper.loadUrl(imageLoader, photoUrl, photo, R.drawable.common_photo_default_icon, R.drawable.common_photo_default_icon, Priority.NORMAL, null, true);
    }

    private void sizePhoto(Context context, ViewGroup.LayoutParams layoutParams, FileEntry fileEntry) {
      int size = (int) context.getResources().getDimension(R.dimen.common_140);

      int defaultWidth = (int) context.getResources().getDimension(R.dimen.common_40);

      // Zero dimensions fall back to the portrait box size. Taking that box as 140, an unknown 0x0
      // photo becomes 140x140, goes to the landscape branch and, with a 157 box there, yields
      // 157x157.
      int width = fileEntry.getWidth() == 0 ? size : fileEntry.getWidth();
      int height = fileEntry.getHeight() == 0 ? size : fileEntry.getHeight();
      // Portrait photos get a fixed height equal to the box size, and the width keeps the aspect
      // ratio, which enlarges small photos and shrinks large ones. Taking the box as 140 and the
      // floor as 40, a 100x700 photo gives ratio 5 and width 20, which is raised to 40.
      if (width < height) {
        float ratio = (float) height / size;
        if (ratio <= 1.0f) {
          layoutParams.width = width * size / height;
          layoutParams.height = size;
        } else {
          layoutParams.width = (int) Math.ceil(width / ratio);
          if (layoutParams.width < defaultWidth) {
            layoutParams.width = defaultWidth;
          }
          layoutParams.height = size;
        }
      } else {
        // Landscape and square photos get a wider box and a fixed width. With 157, a 628x314 photo
        // gives ratio 4 and height ceil(78.5) = 79, while a 100x50 photo is enlarged to 157x78 by
        // integer division.
        size = (int) context.getResources().getDimension(R.dimen.common_157);
        float ratio = (float) width / size;
        if (ratio <= 1.0f) {
          layoutParams.width = size;
          layoutParams.height = height * size / width;
        } else {
          layoutParams.height = (int) Math.ceil(height / ratio);
          if (layoutParams.height < defaultWidth) {
            layoutParams.height = defaultWidth;
          }

          if (layoutParams.height < defaultWidth) {
            layoutParams.width = size * defaultWidth / layoutParams.height;
            layoutParams.height = defaultWidth;
          } else {
            layoutParams.width = size;
          }
        }
      }
    }


    @Override
    public void onRecycled() {
      super.onRecycled();

      imageLoader.clear(photo);
    }


    @Override
    public void onDetached() {
      super.onDetached();
    }
  }
}
