package app.share;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.blizchat.R;

import java.util.Arrays;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;

public class VideoPostAdapter extends AbstractPostAdapter<Post, VideoPostAdapter.VideoViewHolder> {

    public Activity activity;

    public DiscoveryActionListener listener;

    protected RequestManager requestManager;

    public VideoPostAdapter(Activity activity, RequestManager requestManager,
                            DiscoveryActionListener listener) {
        this.activity = activity;
        this.requestManager = requestManager;
        this.listener = listener;
    }

    @Override
    public VideoViewHolder createHolder() {
        View root = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new VideoViewHolder(root, activity, requestManager, listener);
    }

    @Override
    public void bindHolder(VideoViewHolder videoViewHolder, Post post, int position) {
        videoViewHolder.bind(post, position);
    }

    @Override
    public void bind(VideoViewHolder holder, Post item, int position) {
        holder.updateCounts(item);
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.post_holder_single_video;
    }

    public class VideoViewHolder extends PostViewHolder {

        /**
         * Screen width, used as the upper bound for the cover width in applyCoverSize.
         */
        private int maxCoverWidth;
        private ImageView coverView;
        private TextView titleView;
        private TextView timeView;
        private TextView languageView;
        private TextView mostLikeView;
        private ViewGroup.LayoutParams coverLayoutParams;

        public VideoViewHolder(View root, Activity activity, RequestManager requestManager,
                               DiscoveryActionListener listener) {
            super(root, activity, requestManager, listener);
            coverView = root.findViewById(R.id.video_cover);
            titleView = root.findViewById(R.id.video_title);
            timeView = root.findViewById(R.id.video_time);
            // This is the cover's own params object, so applyCoverSize changes the cover width by
            // writing into it directly.
            coverLayoutParams = coverView.getLayoutParams();
            maxCoverWidth = StringUtils.getScreenWidth(context);
            languageView = root.findViewById(R.id.video_language);
            mostLikeView = root.findViewById(R.id.video_most_like);
        }

        @Override
        public void bind(Post post, int position) {
            // The shared post fields are bound first, so they are filled even when a missing
            // message or file makes the method return before the video views.
            super.bind(post, position);
            ChatMessage content = post.getMessage();
            if (content == null) {
                return;
            }
            FileEntry fileInfo = content.getFileAt(0);
            if (fileInfo == null) {
                return;
            }
            // A file size of -1 hides the time label; any other value is passed to
            // NumberFormatter.formatDuration as the shown duration.
            if (fileInfo.getFileSize() != -1) {
                timeView.setVisibility(View.VISIBLE);
                long fileSize = fileInfo.getFileSize();
                timeView.setText(NumberFormatter.formatDuration(fileSize));
            } else {
                timeView.setVisibility(View.GONE);
            }
            // The cover width is set before the image load starts, and the title and tags are
            // bound last.
            applyCoverSize(context, coverLayoutParams, fileInfo);
            loadCover(fileInfo, content.isQueued());
            bindTextInfo(post, fileInfo);
        }

        private void bindTextInfo(Post item, FileEntry fileInfo) {
            if (fileInfo == null) {
                titleView.setVisibility(View.GONE);
                return;
            }
            boolean isEmpty = TextUtils.isEmpty(fileInfo.getTitle());
            titleView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            if (isEmpty) {
                titleView.setText("");
            } else {
                // the leading "1" placeholders are replaced by icon spans
                SpannableStringBuilder ssb = new SpannableStringBuilder("1 ");
                // The video icon span covers index 0 of "1 ". For HD, the appended "1 " sits at
                // indices 2 and 3, so the span 2..3 covers its "1", and two spaces follow. With HD
                // and title "Cat" the text is "1 1   Cat" with icons at 0 and 2; without HD it is
                // "1 Cat".
                ssb.setSpan(new ImageSpan(context, R.drawable.post_video_icon), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (item.isHd) {
                    ssb.append("1 ");
                    ImageSpan imageSpan = new ImageSpan(context, R.drawable.hd);
                    ssb.setSpan(imageSpan, 2,3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append("  ");
                } else {
                    // Appends nothing, so a non-HD title follows the video icon directly.
                    ssb.append("");
                }
                // The display name is preferred for the text, but whether the title shows at all
                // was decided by getTitle above.
                String originalTitle = TextUtils.isEmpty(fileInfo.getDisplayName())
                        ? fileInfo.getTitle() : fileInfo.getDisplayName();
                // The title is converted by HighlightHelper.toHtml and parsed by Html.fromHtml;
                // API 24 and later use the overload with FROM_HTML_MODE_COMPACT, older devices the
                // single-argument form.
                String escapeHtml = HighlightHelper.toHtml(originalTitle);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ssb.append(Html.fromHtml(escapeHtml, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    ssb.append(Html.fromHtml(escapeHtml));
                }
                titleView.setText(ssb);
            }
            // At most four language codes are used: copyOfRange(0, 4) keeps the first four, so six
            // codes show only four names.
            String[] languages = item.languages;
            if (item.languages != null) {
                if (item.languages.length > 4) {
                    languages = Arrays.copyOfRange(item.languages, 0, 4);
                }
            }
            if (languages != null && languages.length > 0) {
                String language = "";
                // Builds "A / B / C". The first name is taken as is; each later non-empty name is
                // joined with " / ", or becomes the start if the text so far is empty. Names "",
                // "English", "French" give "English / French", and empty names leave the text
                // unchanged.
                for (int i = 0; i < languages.length; i++) {
                    if (i == 0) {
                        language = LanguageNameUtils.getLanguageName(context, languages[i]);
                    } else {
                        if (i < languages.length) {
                            if (!TextUtils.equals("", LanguageNameUtils.getLanguageName(context, languages[i]))) {
                                language = TextUtils.isEmpty(language) ? LanguageNameUtils.getLanguageName(context, languages[i]) : String.format("%s / %s", language, LanguageNameUtils.getLanguageName(context, languages[i]));
                            } else {
                                language = "" + language;
                            }

                        } else {
                            language += LanguageNameUtils.getLanguageName(context, languages[i]);
                        }
                    }
                }
                languageView.setText(language);
            } else {
                languageView.setText("");
            }
            // Visibility follows the final text, so a list whose names are all empty hides the
            // label.
            languageView.setVisibility(TextUtils.isEmpty(languageView.getText()) ? View.GONE : View.VISIBLE);
            // Type 0 hides the tag and types 1 to 6 each show their own string; any other value
            // matches no case and leaves mostLikeView unchanged.
            switch (item.recommendType) {
                case 0:
                    mostLikeView.setVisibility(View.GONE);
                    break;
                case 1:
                    mostLikeView.setVisibility(View.VISIBLE);
                    mostLikeView.setText(context.getResources().getString(R.string.common_content_new));
                    break;
                case 2:
                    mostLikeView.setVisibility(View.VISIBLE);
                    mostLikeView.setText(context.getResources().getString(R.string.content_video_tag_most_save));
                    break;
                case 3:
                    mostLikeView.setVisibility(View.VISIBLE);
                    mostLikeView.setText(context.getResources().getString(R.string.content_video_tag_most_like));
                    break;
                case 4:
                    mostLikeView.setText(context.getResources().getString(R.string.content_video_tag_most_share));
                    mostLikeView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    mostLikeView.setVisibility(View.VISIBLE);
                    mostLikeView.setText(context.getResources().getString(R.string.common_content_hot));
                    break;
                case 6:
                    mostLikeView.setText(context.getResources().getString(R.string.content_video_tag_first_release));
                    mostLikeView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        private void loadCover(FileEntry fileInfo, boolean showQueued) {
            // The medium URL is preferred and the remote URL is the fallback. The same video
            // placeholder is given for both drawable arguments.
            String remoteUrl = TextUtils.isEmpty(fileInfo.getMediumUrl())
                    ? fileInfo.getRemoteUrl() : fileInfo.getMediumUrl();
            ImageLoadHelper.loadUrl(imageLoader, remoteUrl, coverView,
                    R.drawable.common_video_default_icon, R.drawable.common_video_default_icon,
                    Priority.NORMAL, null, true);
        }

        private void applyCoverSize(Context context, ViewGroup.LayoutParams coverLayoutParams,
                                    FileEntry fileInfo) {
            // Portrait videos (width below height, both non-zero) get a cover width that keeps the
            // aspect ratio at the common_185 height, capped at the screen width. For example, if
            // the dimension is 555 px, a 720x1280 video gives 720 * 555 / 1280 = 312 px.
            // Landscape, square or zero-sized videos take the full screen width.
            int photoHeight = (int) (context.getResources().getDimension(R.dimen.common_185));
            int height = fileInfo.getHeight();
            int width = fileInfo.getWidth();
            if (width < height && height != 0 && width != 0) {
                int coverWidth = Math.max(1, width) * photoHeight / Math.max(1, height);
                coverLayoutParams.width = Math.min(coverWidth, maxCoverWidth);
            } else {
                coverLayoutParams.width = maxCoverWidth;
            }
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            // Clears the cover's image request from the same loader that loadCover used, so a late
            // result for the old post does not land in a row reused for another.
            imageLoader.clear(coverView);
        }

        @Override
        public void onDetached() {
            super.onDetached();

        }
    }
}
