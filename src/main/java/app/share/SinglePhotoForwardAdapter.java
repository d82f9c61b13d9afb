/*
 * Shows a forwarded single-photo post: the photo, sized to its aspect ratio, above an expandable
 * description of the forwarded post's author and text. Binding sizes the photo and loads it from a
 * local copy for queued messages when the file exists, else from the remote URL. Photo taps route
 * type 6 messages to onUserListClick and others to onDescriptionClick, and description taps always
 * go to onDescriptionClick. The description's collapse state is read from and written back to the
 * Post, and the photo's Glide load is cleared on recycle.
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
import com.meldalia.imt.widget.ExpandableTextView;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class SinglePhotoForwardAdapter extends PostDelegate<SinglePhotoForwardAdapter.SinglePhotoForwardHolder, Post> {
  public Activity activity;
  private RequestManager imageLoader;
  private DiscoveryActionListener listener;

  public SinglePhotoForwardAdapter(Activity activity, RequestManager imageLoader, DiscoveryActionListener listener) {
    this.activity = activity;
    this.imageLoader = imageLoader;
    this.listener = listener;
  }

  @Override
  public int getViewType() {
    return 102;
  }

  @Override
  public int getLayoutId() {
    return R.layout.post_holder_single_photo_forward;
  }

  @Override
  public void bindHolder(SinglePhotoForwardHolder holder, Post item, int position) {
    holder.bind(item, position);
  }

  @Override
  public void bindSingle(SinglePhotoForwardHolder holder, Post item, int position) {
    holder.updateCounts(item);
  }

  @Override
  public SinglePhotoForwardHolder createHolder() {
    // A null parent at inflation drops the root's layout attributes, hence the explicit
    // full-width, wrap-height RecyclerView params.
    View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    return new SinglePhotoForwardHolder(view, activity, imageLoader, listener);
  }


  public class SinglePhotoForwardHolder extends PostViewHolder {
    private ImageView photo;

    private ExpandableTextView description;

    public SinglePhotoForwardHolder(View itemView, Activity activity, RequestManager imageLoaderImpl, DiscoveryActionListener listener) {
      super(itemView, activity, imageLoaderImpl, listener);
      photo = (ImageView) itemView.findViewById(R.id.photo);
      description = (ExpandableTextView) itemView.findViewById(R.id.original_description);
    }

    @Override
    public void bind(final Post message, int position) {
      super.bind(message, position);
      final ChatMessage chatMessage = message.getMessage();
      // Without a message, the row keeps the photo, description and click handlers from its last
      // bind.
      if (chatMessage == null) {
        return;
      }

      loadPhoto(chatMessage.getFileAt(0), chatMessage.isQueued());

      // Set on every bind so the click acts on this message, not on one a reused holder showed
      // earlier.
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

      // Passing isCollapsed in and storing each toggle on the Post lets the text reopen, after
      // rebinding, in the state the user left it.
      ExpandHelper.setUserMessage(description, message.originalPost.user, message.originalPost.description, message.isCollapsed(), new ExpandableTextView.OnExpandListener() {
        @Override
        public void onCollapse() {
          message.setCollapsed(true);
        }

        @Override
        public void onExpand() {
          message.setCollapsed(false);
        }
      });

      description.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onDescriptionClick(message);
        }
      });
    }


    private void loadPhoto(FileEntry fileEntry, boolean original) {
      if (fileEntry == null)
        return;

      // 设置图片宽高
      sizePhoto(SinglePhotoForwardAdapter.this.context, photo.getLayoutParams(), fileEntry);

      String photoUrl = original && FileUtils.fileExists(fileEntry.getPath()) ? fileEntry.getPath() : fileEntry.getRemoteUrl();

      ImageLoadHelper.loadUrl(imageLoader, photoUrl, photo, R.drawable.common_photo_default_icon, R.drawable.common_photo_default_icon, Priority.NORMAL, null, true);
    }

    private void sizePhoto(Context context, ViewGroup.LayoutParams layoutParams, FileEntry fileEntry) {
      int size = (int) context.getResources().getDimension(R.dimen.common_140);

      int defaultWidth = (int) context.getResources().getDimension(R.dimen.common_40);

      // A missing dimension is replaced by the portrait box size, so the divisions below never
      // divide by a zero width or height, and a 0x0 photo is treated as a square.
      int width = fileEntry.getWidth() == 0 ? size : fileEntry.getWidth();
      int height = fileEntry.getHeight() == 0 ? size : fileEntry.getHeight();
      // For photos taller than they are wide, the height is the box size and the width follows the
      // ratio with a floor. With box 140 and floor 40, a 280x560 photo gives ratio 4 and width 70.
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
        // Wide or square photos switch to a wider box and fix the width. With box 157 and floor
        // 40, a 1570x200 photo gives ratio 10 and height 20, which is raised to 40.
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
