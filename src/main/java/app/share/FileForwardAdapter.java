/*
 * Binds posts that carry a file into a row showing the file's name, an optional start icon and a
 * thumbnail. The adapter inflates the row and builds one FileForwardHolder per row. A full bind
 * goes through the holder's bind, while bindSingle only calls updateCounts. The holder reads the
 * first file of the post's message and resets its file views whenever that message or file is
 * missing. It also drops the pending thumbnail load when the holder is recycled.
 */
package app.share;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class FileForwardAdapter extends PostDelegate<FileForwardAdapter.FileForwardHolder, Post> {
  public Activity activity;
  protected RequestManager imageLoader;
  public DiscoveryActionListener listener;

  public FileForwardAdapter(Activity activity, RequestManager imageLoader, DiscoveryActionListener listener) {
    this.activity = activity;
    this.imageLoader = imageLoader;
    this.listener = listener;
  }

  @Override
  public int getViewType() {
    return 1;
  }

  @Override
  public int getLayoutId() {
    return R.layout.post_holder_file;
  }

  @Override
  public FileForwardHolder createHolder() {
    // Inflating with a null parent drops the root's layout attributes, so explicit RecyclerView
    // params make the row fill the list's width and wrap its content.
    View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    return new FileForwardHolder(view, activity, imageLoader, listener);
  }

  @Override
  public void bindHolder(FileForwardHolder holder, Post item, int position) {
    holder.bind(item, position);
  }

  @Override
  public void bindSingle(FileForwardHolder holder, Post item, int position) {
    // A partial refresh: only the counts are updated, and the file views keep what the last full
    // bind set.
    holder.updateCounts(item);
  }


  public class FileForwardHolder extends PostViewHolder {

    public ImageView cover;
    public View startIcon;
    public TextView fileName;

    public FileForwardHolder(View itemView, Activity activity, RequestManager imageLoader, DiscoveryActionListener listener) {
      super(itemView, activity, imageLoader, listener);

      cover = (ImageView) itemView.findViewById(R.id.file_cover);
      startIcon = itemView.findViewById(R.id.start_icon);
      fileName = (TextView) itemView.findViewById(R.id.file_name);
    }

    @Override
    public void bind(final Post message, int position) {
      super.bind(message, position);
      ChatMessage chatMessage = message.getMessage();
      // The base bind has already run, so a post without a message still gets its shared post
      // views; only the file views are reset.
      if (chatMessage == null) {
        clearFileViews();
        return;
      }
      FileEntry fileEntry = chatMessage.getFileAt(0);
      // Without a first file, the name, start icon and thumbnail are cleared.
      if (fileEntry == null) {
        clearFileViews();
        return;
      }
      // The name shows when either the title or the display name is set.
      // When non-empty, the display name, parsed as HTML, is used instead of the title.
      boolean isEmpty = TextUtils.isEmpty(fileEntry.getTitle());
      this.fileName.setVisibility(isEmpty && TextUtils.isEmpty(fileEntry.getDisplayName()) ? View.GONE : View.VISIBLE);
      if (!TextUtils.isEmpty(fileEntry.getDisplayName())) {
        // FROM_HTML_MODE_COMPACT needs API 24 (N), so older devices fall back to the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          this.fileName.setText(Html.fromHtml(fileEntry.getDisplayName(), Html.FROM_HTML_MODE_COMPACT));
        } else {
          this.fileName.setText(Html.fromHtml(fileEntry.getDisplayName()));
        }
      } else {
        this.fileName.setText(isEmpty ? "" : fileEntry.getTitle());
      }
      // The start icon is shown only for raw type 3 and hidden for every other type, so a reused
      // row never keeps it.
      startIcon.setVisibility(chatMessage.getRawType() == 3 ? View.VISIBLE : View.GONE);

      FileIconLoader.loadFileThumbnail(imageLoader, fileEntry, cover,
          chatMessage.isUnfinished(),
          true);
    }


    /**
     * Resets the name text and visibility, the start icon and any thumbnail load, so a reused row
     * shows nothing from the post it last bound.
     */
    private void clearFileViews() {
      fileName.setText("");
      fileName.setVisibility(View.GONE);
      startIcon.setVisibility(View.GONE);
      imageLoader.clear(cover);
    }

    @Override
    public void onRecycled() {
      super.onRecycled();
      // Cancels the cover's pending Glide request and releases its image when the holder is
      // recycled.
      imageLoader.clear(cover);
    }


    @Override
    public void onDetached() {
      super.onDetached();
    }
  }
}
