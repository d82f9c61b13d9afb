/*
 * Shows a forwarded post as a grid of photos, with the forwarded post's author and text in an
 * expandable description below. The holder stores the message and its queued flag in fields,
 * builds one grid item per folder item holding only its index, and hands the grid an adapter.
 * NineGridImageLoader later turns each index into a file through the stored message and loads it,
 * preferring the local copy for queued messages. A tap on a cell opens either a group profile page
 * or a group settings page at that index. Taps on the description, or on the row through the
 * adapter's onClick, go to onDescriptionClick.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;
import com.meldalia.imt.widget.ExpandableTextView;
import com.meldalia.imt.widget.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class PhotosForwardAdapter extends PostDelegate<PhotosForwardAdapter.PhotosForwardHolder, Post> {
  public Activity activity;
  private RequestManager imageLoader;
  private DiscoveryActionListener listener;

  public PhotosForwardAdapter(Activity activity, RequestManager imageLoader, DiscoveryActionListener listener) {
    this.activity = activity;
    this.imageLoader = imageLoader;
    this.listener = listener;
  }

  @Override
  public int getViewType() {
    return 105;
  }

  @Override
  public int getLayoutId() {
    return R.layout.post_holder_photos_forward;
  }

  @Override
  public void bindHolder(PhotosForwardHolder holder, Post item, int position) {
    holder.bind(item, position);
  }

  @Override
  public void onClick(PhotosForwardHolder viewHolder, Post message, int position) {
    viewHolder.onDescriptionClick(message);
  }

  @Override
  public PhotosForwardHolder createHolder() {
    View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    return new PhotosForwardHolder(view, activity, imageLoader, listener);
  }

  @Override
  public void bindSingle(PhotosForwardHolder holder, Post item, int position) {
    holder.updateCounts(item);
  }


  public class PhotosForwardHolder extends PostViewHolder {
    private NineGridView gridView;
    private ChatMessage post;
    private ExpandableTextView description;

    private boolean original;

    public PhotosForwardHolder(View itemView, Activity activity, RequestManager imageLoaderImpl, DiscoveryActionListener listener) {
      super(itemView, activity, imageLoaderImpl, listener);
      gridView = (NineGridView) itemView.findViewById(R.id.nine_grid_view);
      // The loader is set once per holder and reads post and original at display time, so each
      // rebind changes what it loads without replacing it.
      gridView.setImageLoader(new NineGridImageLoader());
      description = (ExpandableTextView) itemView.findViewById(R.id.original_description);

    }

    @Override
    public void bind(final Post message, int position) {
      super.bind(message, position);
      ChatMessage chatMessage = message.getMessage();
      // With no message, the holder keeps the grid and description from its previous bind.
      if (chatMessage == null) {
        return;
      }
      // Both fields are set before bindGrid because the grid's image loader reads them to pick
      // each photo's source.
      post = chatMessage;
      original = chatMessage.isQueued();
      bindGrid(chatMessage);

      // The collapse state lives on the Post and the callbacks write it back, so a rebound row
      // reopens expanded or collapsed as the user left it.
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


    private void bindGrid(ChatMessage chatMessage) {
      if (chatMessage == null) {
        return;
      }

      ArrayList<NineGridItem> gridItems = new ArrayList<>();
      // Each item carries only its position in the folder list; for example, five folder items
      // give indexes 0 to 4.
      for (int i = 0; i < chatMessage.getFolderInfo().getItems().size(); i++) {
        gridItems.add(new NineGridImageItem(i));
      }
      NineGridItemAdapter adapter = new NineGridItemAdapter(gridView.getContext(), chatMessage, gridItems);
      // This is the count beyond the grid's capacity; for example, 12 items and a max size of 9
      // give 3.
      adapter.setOverflowCount(chatMessage.getFolderInfo().getItemCount() - gridView.getMaxSize());
      gridView.setAdapter(adapter);
    }


    @Override
    public void onRecycled() {
      super.onRecycled();
      if (gridView == null) {
        return;
      }
      List<ImageView> childImageView = gridView.getImageViews();
      if (childImageView == null || childImageView.isEmpty()) {
        return;
      }

      // Clears each grid image's Glide request so recycled cells don't keep loading photos of the
      // old post.
      for (ImageView imageView : childImageView) {
        imageLoader.clear(imageView);
      }
    }


    @Override
    public void onDetached() {
      super.onDetached();
    }


    public class NineGridItemAdapter extends NineGridBaseAdapter {
      public ChatMessage post;

      public NineGridItemAdapter(Context context, ChatMessage post, List<NineGridItem> list) {
        super(context, list);
        this.post = post;
      }


      @Override
      protected void onItemClick(final Context context, final NineGridView nineGridView, int index, final List<NineGridItem> items) {
        // For example, with a max size of 9, a tap on index 8 opens the profile page, as does any
        // index outside the folder's item list; other taps pass the index to the settings page.
        if (PhotosForwardHolder.this.gridView.getMaxSize() == index + 1 || post == null || index < 0 || index >= post.getFolderInfo().getItems().size()) {
          // 最后一个 和 错误情况跳转到详情页面
          PageRouterHolder.getRouter().openGroupProfilePage(context, post);
          return ;
        }
        PageRouterHolder.getRouter().openGroupSettingsPageWithCode(context, post, index);
      }
    }

    public class NineGridImageItem implements NineGridItem {
      public int index;
      public NineGridImageItem(int index) {
        this.index = index;
      }
    }

    class NineGridImageLoader implements NineGridView.ImageLoader {
      private NineGridImageLoader() {
      }

      @Override
      public void displayImage(Context context, ImageView view, NineGridItem item) {
        // Items of any other type are skipped, and so are indexes outside the folder list, leaving
        // that view unloaded.
        if (!(item instanceof NineGridImageItem)) {
          return;
        }

        NineGridImageItem imageItem = (NineGridImageItem) item;
        if (post == null || post.getFolderInfo() == null || post.getFolderInfo().getItems() == null || (imageItem.index < 0 || imageItem.index >= post.getFolderInfo().getItems().size())) {
          return ;
        }

        FileEntry fileEntry = post.getFileAt(imageItem.index);

        // A queued message uses its local path only if that file exists; otherwise, and for every
        // non-queued message, the remote URL is used.
        String photoUrl = original && FileUtils.fileExists(fileEntry.getPath()) ? fileEntry.getPath() : fileEntry.getRemoteUrl();

        ImageLoadHelper.loadUrl(imageLoader, photoUrl, view, R.drawable.common_photo_default_icon, R.drawable.common_photo_default_icon, Priority.NORMAL, null, true);
      }
    }

  }

}
