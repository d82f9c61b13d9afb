/*
 * Binds a movie favorite row from the entry's file and its optional post. It sets the name, cover
 * image, a duration label and a description line joined with " · ". When the post has a language
 * list, it also sets the language label and the recommendation tag. The base holder's bind runs
 * first, so clicks and the shown report work even for entries without a file.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class FavoriteMovieHolder extends BaseItemHolder {

    private ImageView coverView;
    private TextView nameView;
    private TextView descView;
    private TextView languageView;
    private TextView timeView;
    private ImageView moreIcon;
    private TextView videoTagView;

    public FavoriteMovieHolder(ViewGroup parent, Context context, RequestManager imageLoader, FavoriteItemListener itemListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_movie_holder, parent, false), context, imageLoader, itemListener);
    }

    @Override
    public void initViews(View itemView) {
        coverView = itemView.findViewById(R.id.cover);
        nameView = itemView.findViewById(R.id.name);
        descView = itemView.findViewById(R.id.description);
        languageView = itemView.findViewById(R.id.language);
        timeView = itemView.findViewById(R.id.time);
        moreIcon = itemView.findViewById(R.id.more);
        videoTagView = (TextView) itemView.findViewById(R.id.video_most_like);
    }

    @Override
    public void bind(ListItem item, int pos) {
        FavoriteEntry entry = (FavoriteEntry) item;
        super.bind(entry, pos);
        FileEntry fileEntry = entry.getFile();
        if (fileEntry == null) {
            return;
        }

        boolean hasTitle = TextUtils.isEmpty(fileEntry.getTitle());

        if (!TextUtils.isEmpty(fileEntry.getDisplayName())) {
            nameView.setText(fileEntry.getDisplayName());
        } else {
            nameView.setText(hasTitle ? "" : fileEntry.getTitle());
        }
        // The medium-size URL is preferred, and the remote URL is used only when the medium one is
        // empty. The default video icon is the placeholder.
        String url = TextUtils.isEmpty(fileEntry.getMediumUrl()) ? fileEntry.getRemoteUrl() : fileEntry.getMediumUrl();
        ImageLoadHelper.loadUrl(getImageLoader(), url, coverView, R.drawable.common_video_default_icon, Priority.NORMAL, null);

        // The duration label is formatted from getFileSize.
        timeView.setText(NumberFormatter.formatDuration(fileEntry.getFileSize()));

        // The description starts with the formatted length, then adds the post's view count with
        // the views label, then the sender. Each part is joined by " · ", for example "<length> ·
        // <count> <views> · <sender>".
        String descString = NumberFormatter.formatDateTimePair(context, fileEntry.getLength());
        if (entry.getPost() != null) {
            descString += " · " + NumberFormatter.formatCount(entry.getPost().viewCount) + " " + context.getString(R.string.common_content_views);
        }
        if (!TextUtils.isEmpty(entry.getSender())) {
            descString += " · " + entry.getSender();
        }

        if (!TextUtils.isEmpty(descString)) {
            descView.setText(descString);
        }

        // Language and tag views are updated only when a post with a non-null language array
        // exists; otherwise they keep what they showed before.
        Post post = entry.getPost();
        if (post != null && post.languages != null) {
            String standardLang = "";
            // At most the first 4 codes are used. The first name starts the text, and each later
            // non-empty name is added with " / ". Names A, B and C give "A / B / C". If the first
            // name is empty, the next non-empty name starts the text instead.
            for (int i = 0; i < post.languages.length && i < 4; i++) {
                if (i == 0) {
                    standardLang = LanguageNameUtils.getLanguageName(context, post.languages[i]);
                } else if (i < post.languages.length) {
                    if (!TextUtils.equals("", LanguageNameUtils.getLanguageName(context, post.languages[i]))) {
                        standardLang = TextUtils.isEmpty(standardLang) ? LanguageNameUtils.getLanguageName(context, post.languages[i]) : String.format("%s / %s", standardLang, LanguageNameUtils.getLanguageName(context, post.languages[i]));
                    }
                } else {
                    standardLang = standardLang + LanguageNameUtils.getLanguageName(context, post.languages[i]);
                }
            }

            // The label is hidden when no language name resolved to text.
            if (!TextUtils.isEmpty(standardLang)) {
                languageView.setText(standardLang);
                languageView.setVisibility(View.VISIBLE);
            } else {
                languageView.setVisibility(View.GONE);
            }

            // recommendType 0 hides the tag, and 1 to 6 show it with their own label. Any other
            // value leaves the tag as it was.
            switch (post.recommendType) {
                case 0:
                    videoTagView.setVisibility(View.GONE);
                    break;
                case 1:
                    videoTagView.setVisibility(View.VISIBLE);
                    videoTagView.setText(context.getResources().getString(R.string.common_content_new));
                    break;
                case 2:
                    videoTagView.setVisibility(View.VISIBLE);
                    videoTagView.setText(context.getResources().getString(R.string.content_video_tag_most_save));
                    break;
                case 3:
                    videoTagView.setVisibility(View.VISIBLE);
                    videoTagView.setText(context.getResources().getString(R.string.content_video_tag_most_like));
                    break;
                case 4:
                    videoTagView.setText(context.getResources().getString(R.string.content_video_tag_most_share));
                    videoTagView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    videoTagView.setVisibility(View.VISIBLE);
                    videoTagView.setText(context.getResources().getString(R.string.common_content_hot));
                    break;
                case 6:
                    videoTagView.setText(context.getResources().getString(R.string.content_video_tag_first_release));
                    videoTagView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }
}
