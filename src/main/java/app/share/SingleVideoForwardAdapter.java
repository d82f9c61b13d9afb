/*
 * Shows a forwarded single-video post: a cover image with a duration badge, a title line with
 * icons, language and recommendation tags, and an expandable description of the forwarded post.
 * The holder caches the cover's layout params and the screen width once. Each bind then reads the
 * message's first file, sizes the cover width, loads the cover, and fills the title and tags from
 * the file and the Post. The description's collapse state is kept on the Post across rebinds, and
 * recycling clears the cover's Glide load.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.ExpandableTextView;

import java.util.Arrays;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class SingleVideoForwardAdapter extends PostDelegate<SingleVideoForwardAdapter.SingleVideoForwardHolder, Post> {
  public Activity activity;
  protected RequestManager imageLoader;
  public DiscoveryActionListener listener;

  public SingleVideoForwardAdapter(Activity activity, RequestManager imageLoader, DiscoveryActionListener listener) {
    this.activity = activity;
    this.imageLoader = imageLoader;
    this.listener = listener;
  }

  @Override
  public int getViewType() {
    return 103;
  }

  @Override
  public int getLayoutId() {
    return R.layout.post_holder_single_video_forward;
  }

  @Override
  public SingleVideoForwardHolder createHolder() {
    View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    return new SingleVideoForwardHolder(view, activity, imageLoader, listener);
  }

  @Override
  public void bindHolder(SingleVideoForwardHolder holder, Post item, int position) {
    holder.bind(item, position);
  }

  @Override
  public void bindSingle(SingleVideoForwardHolder holder, Post item, int position) {
    holder.updateCounts(item);
  }


  public class SingleVideoForwardHolder extends PostViewHolder {
    private ImageView cover;
    private TextView title;
    private TextView time;
    private ViewGroup.LayoutParams coverParams;
    private int maxWidth;

    private TextView language;
    private TextView mostLike;

    private ExpandableTextView description;

    public SingleVideoForwardHolder(View itemView, Activity activity, RequestManager imageLoader, DiscoveryActionListener listener) {
      super(itemView, activity, imageLoader, listener);

      cover = (ImageView) itemView.findViewById(R.id.video_cover);
      title = (TextView) itemView.findViewById(R.id.video_title);
      time = (TextView) itemView.findViewById(R.id.video_time);

      // The cover's own params object is kept here and edited in place by sizeCover on each bind.
      coverParams = cover.getLayoutParams();

      // Screen width is read once per holder and caps the cover width.
      maxWidth = StringUtils.getScreenWidth(SingleVideoForwardAdapter.this.context);

      description = (ExpandableTextView) itemView.findViewById(R.id.original_description);

      language = (TextView) itemView.findViewById(R.id.video_language);
      mostLike = (TextView) itemView.findViewById(R.id.video_most_like);
    }

    @Override
    public void bind(final Post message, int position) {
      super.bind(message, position);
      ChatMessage chatMessage = message.getMessage();
      if (chatMessage == null) {
        return;
      }
      FileEntry fileEntry = chatMessage.getFileAt(0);
      // A message without a file leaves every video view as it was after the previous bind.
      if (fileEntry == null) {
        return;
      }
      // A value of -1 hides the duration badge; any other value is shown through formatDuration.
      if (fileEntry.getFileSize() != -1) {
        time.setVisibility(View.VISIBLE);
        time.setText(NumberFormatter.formatDuration(fileEntry.getFileSize()));
      } else {
        time.setVisibility(View.GONE);
      }

      sizeCover(SingleVideoForwardAdapter.this.context, coverParams, fileEntry);
      loadCover(fileEntry, chatMessage.isQueued());
      bindTitleAndTags(message, fileEntry);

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

    private void bindTitleAndTags(Post message, FileEntry fileEntry) {
      if (fileEntry == null) {
        title.setVisibility(View.GONE);
        return;
      }

      // An empty title hides the title line and skips the icons entirely, even when a display name
      // is set.
      boolean isEmpty = TextUtils.isEmpty(fileEntry.getTitle());
      title.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
      if (isEmpty) {
        title.setText("");
      } else {
        // The '1' is only a placeholder character that the ImageSpan over index 0 to 1 draws as
        // the video icon; the space after it separates the icon from the text.
        SpannableStringBuilder builder = new SpannableStringBuilder("1 ");
        builder.setSpan(new ImageSpan(SingleVideoForwardAdapter.this.context, R.drawable.post_video_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // For HD posts, a second placeholder at index 2 becomes the HD icon, giving icon, space,
        // HD icon and two spaces before the title.
        if (message.isHd) {
          builder.append("1 ");
          builder.setSpan(new ImageSpan(SingleVideoForwardAdapter.this.context, R.drawable.hd), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

          builder.append("  ");
        } else {
          builder.append("");
        }

        Spanned spanned;
        // The display name wins over the title when it is non-empty. The chosen text passes
        // through HighlightHelper and is then parsed as HTML, in compact mode on API 24 and later.
        String title = HighlightHelper.highlight(TextUtils.isEmpty(fileEntry.getDisplayName()) ? fileEntry.getTitle() : fileEntry.getDisplayName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          spanned = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT);
        } else {
          spanned = Html.fromHtml(title);
        }

        builder.append(spanned);
        this.title.setText(builder);
      }

      String[] languages = message.languages;
      // Only the first four language codes are shown; for example, six codes are cut to indexes 0
      // to 3.
      if (message.languages != null && message.languages.length > 4) {
        languages = Arrays.copyOfRange(message.languages, 0, 4);
      }
      // bind languages
      if (languages != null && languages.length > 0) {
        String languageString = "";
        // Names are joined with ' / ', skipping any code whose name is empty; for example, names
        // A, empty and B give 'A / B'. The first name is taken as is, so if it is empty, the next
        // non-empty name starts the string.
        for (int i = 0; i < languages.length; i++) {
          if (i == 0) {
            languageString = LanguageNameUtils.getLanguageName(SingleVideoForwardAdapter.this.context, languages[i]);
          } else {
            if (i < languages.length) {
              languageString = TextUtils.equals("", LanguageNameUtils.getLanguageName(SingleVideoForwardAdapter.this.context, languages[i])) ? languageString : TextUtils.isEmpty(languageString) ? LanguageNameUtils.getLanguageName(SingleVideoForwardAdapter.this.context, languages[i]) : String.format("%s / %s", languageString, LanguageNameUtils.getLanguageName(SingleVideoForwardAdapter.this.context, languages[i]));
            } else {
              languageString += LanguageNameUtils.getLanguageName(SingleVideoForwardAdapter.this.context, languages[i]);
            }
          }
        }
        language.setText(languageString);
      } else {
        language.setText("");
      }
      // Visibility follows the final text, so an empty list or names that are all empty hide the
      // language view.
      language.setVisibility(TextUtils.isEmpty(language.getText()) ? View.GONE : View.VISIBLE);

      // tags
      switch (message.recommendType) {
        case 0:
          mostLike.setVisibility(View.GONE);
          break;
        case 1:
          mostLike.setVisibility(View.VISIBLE);
          mostLike.setText(SingleVideoForwardAdapter.this.context.getResources().getString(R.string.common_content_new));
          break;
        case 2:
          mostLike.setVisibility(View.VISIBLE);
          mostLike.setText(SingleVideoForwardAdapter.this.context.getResources().getString(R.string.content_video_tag_most_save));
          break;
        case 3:
          mostLike.setVisibility(View.VISIBLE);
          mostLike.setText(SingleVideoForwardAdapter.this.context.getResources().getString(R.string.content_video_tag_most_like));
          break;
        case 4:
          mostLike.setText(SingleVideoForwardAdapter.this.context.getResources().getString(R.string.content_video_tag_most_share));
          mostLike.setVisibility(View.VISIBLE);
          break;
        case 5:
          mostLike.setVisibility(View.VISIBLE);
          mostLike.setText(SingleVideoForwardAdapter.this.context.getResources().getString(R.string.common_content_hot));
          break;
        case 6:
          mostLike.setText(SingleVideoForwardAdapter.this.context.getResources().getString(R.string.content_video_tag_first_release));
          mostLike.setVisibility(View.VISIBLE);
          break;
        default:
          break;
      }
    }

    private void loadCover(FileEntry fileEntry, boolean original) {
      // A queued message uses the local file if it exists. Otherwise the medium URL is preferred,
      // and the remote URL is used only when the medium URL is empty.
      String coverUrl = original && FileUtils.fileExists(fileEntry.getPath()) ? fileEntry.getPath() : TextUtils.isEmpty(fileEntry.getMediumUrl()) ? fileEntry.getRemoteUrl() : fileEntry.getMediumUrl();
      ImageLoadHelper.loadUrl(imageLoader, coverUrl, cover, R.drawable.common_video_default_icon, R.drawable.common_video_default_icon, Priority.NORMAL, null, true);
    }

    private void sizeCover(Context context, ViewGroup.LayoutParams layoutParams, FileEntry fileEntry) {
      int max = (int) context.getResources().getDimension(R.dimen.common_185);

      int height = fileEntry.getHeight();
      int width = fileEntry.getWidth();
      // Only portrait videos with both dimensions known get a narrower cover, scaled by the
      // common_185 dimension and capped at screen width. For example, 90x160 with 185 gives
      // 90*185/160 = 104 by integer division. Landscape, square or unknown sizes take the full
      // screen width, and the height is never changed here.
      if (width < height && height != 0 && width != 0) {
        layoutParams.width = Math.min(Math.max(1, width) * max / Math.max(1, height), this.maxWidth);
      } else {
        layoutParams.width = this.maxWidth;
      }
    }


    @Override
    public void onRecycled() {
      super.onRecycled();
      imageLoader.clear(cover);
    }


    @Override
    public void onDetached() {
      super.onDetached();
    }
  }
}
