/*
 * Binds a lucky-pick card for a FeelingLuckItem: createHolder inflates the layout at full width,
 * and bindHolder goes through bindCard to LuckyCardHolder.bind. The holder fills the cover and
 * duration from the first file of the post's message. Then it fills name, score, type and
 * description from luckInfo, a date, quality and languages line from the post, and the saved
 * count. Each helper hides or blanks its view when its source is null. Binding position 0 sends
 * one exposure event for each item object, guarded by the item's exposed flag.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class LuckyCardAdapter extends ItemBinder<FeelingLuckItem, LuckyCardAdapter.LuckyCardHolder> {
    public Activity activity;
    protected RequestManager imageLoader;
    public BaseRecyclerAdapter.OnItemClickListener listener;

    public LuckyCardAdapter(Activity activity, RequestManager imageLoader, BaseRecyclerAdapter.OnItemClickListener listener) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public LuckyCardHolder createHolder() {
        View view = LayoutInflater.from(this.context).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new LuckyCardHolder(view, this.activity, this.imageLoader, this.listener);
    }

    @Override
    public void bindHolder(LuckyCardHolder holder, FeelingLuckItem item, int position) {
        bindCard(holder, item, position);
    }

    public void bindCard(LuckyCardHolder holder, FeelingLuckItem item, int position) {
        holder.bind(item, position);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.feeling_luck_holder;
    }

    public class LuckyCardHolder extends BaseViewHolder {
        private ImageView coverView;
        private TextView descriptionView;
        private TextView durationView;
        private TextView messageView;
        private TextView nameView;
        private TextView savedView;
        private TextView scoreView;
        private TextView typeView;

        public LuckyCardHolder(View itemView, Activity activity, RequestManager imageLoader, BaseRecyclerAdapter.OnItemClickListener listener) {
            super(itemView);
            this.coverView = (ImageView) itemView.findViewById(R.id.cover);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.scoreView = (TextView) itemView.findViewById(R.id.score);
            this.typeView = (TextView) itemView.findViewById(R.id.type);
            this.messageView = (TextView) itemView.findViewById(R.id.message);
            this.descriptionView = (TextView) itemView.findViewById(R.id.description);
            this.savedView = (TextView) itemView.findViewById(R.id.saved);
            this.durationView = (TextView) itemView.findViewById(R.id.duration);
        }

        public void bind(FeelingLuckItem item, int position) {
            String coverUrl;
            double width;
            // item.folder and its message must be non-null at this point. Only a null first file
            // is handled, by the else branch.
            FileEntry file = item.folder.getMessage().getFileAt(0);
            if (file != null) {
                // Prefers the medium-size URL and falls back to the remote URL when the medium one
                // is null or empty.
                if (TextUtils.isEmpty(file.getMediumUrl())) {
                    coverUrl = file.getRemoteUrl();
                } else {
                    coverUrl = file.getMediumUrl();
                }
                width = LuckyCardAdapter.this.context.getResources().getDimension(R.dimen.common_40);
                new RoundedCorners((int) width);
                ImageLoadHelper.loadUrl(LuckyCardAdapter.this.imageLoader, coverUrl, this.coverView, R.drawable.common_video_default_icon, Priority.NORMAL, null);
                // The duration label is derived from getFileSize through
                // NumberFormatter.formatDuration.
                this.durationView.setText(NumberFormatter.formatDuration(file.getFileSize()));
            } else {
                // Clearing first cancels any load started for an earlier item, so it cannot
                // replace the default icon on this recycled view.
                LuckyCardAdapter.this.imageLoader.clear(this.coverView);
                this.coverView.setImageResource(R.drawable.common_video_default_icon);
                // Blanked so a recycled holder does not keep the previous card's duration.
                this.durationView.setText("");
            }
            bindName(item.luckInfo);
            bindScore(item.luckInfo);
            bindType(item.luckInfo);
            bindMessage(item.folder);
            bindDescription(item.luckInfo);
            bindSaved(item);
            // Only position 0 is tracked. exposed is set before the event is sent, so rebinding
            // the same item sends nothing, while a different item object at position 0 sends its
            // own event.
            if (position == 0 && !item.exposed) {
                item.exposed = true;
                Tracker.showVe(EventBuilder.of("/LuckyCard").append("/0").append("/0").build());
            }
        }

        private void bindSaved(FeelingLuckItem item) {
            if (item.folder != null) {
                // The text is favoriteCount, a space, then the saved string resource. With a null
                // folder the view keeps whatever text it already had.
                this.savedView.setText(item.folder.favoriteCount + " " + LuckyCardAdapter.this.context.getResources().getString(R.string.common_content_saved));
            }
        }

        private void bindDescription(ImdbInfo imdbInfo) {
            if (imdbInfo == null) {
                this.descriptionView.setVisibility(View.GONE);
                return;
            }
            // Visible only when getUrl is non-empty. The text is still passed to ExpandHelper with
            // the grey colour in either case.
            this.descriptionView.setVisibility(TextUtils.isEmpty(imdbInfo.getUrl()) ? View.GONE : View.VISIBLE);
            ExpandHelper.setHtmlText(this.descriptionView, imdbInfo.getUrl(), R.color.common_textcolor_757575);
        }

        private void bindMessage(Post folder) {
            if (folder == null) {
                this.messageView.setVisibility(View.GONE);
                return;
            }
            this.messageView.setVisibility(View.VISIBLE);
            // Builds "date · quality · languages" and skips each later part when it is empty. For
            // example, date D, quality HD and two languages named A and B give "D · HD · A / B".
            String date = SizeFormatter.formatDate(folder.getMessage().getSendTime());
            if (!TextUtils.isEmpty(folder.quality)) {
                date = date + " · " + folder.quality;
            }
            String languageInfo = "";
            // A null language array leaves just date and quality. An empty array reaches the same
            // text after a loop that runs zero times.
            if (folder.languages == null) {
                this.messageView.setText(date);
                return;
            }
            // At most four language names, joined by " / "
            for (int i = 0; i < folder.languages.length; i++) {
                if (i >= 4) {
                    break;
                }
                // The first name is taken as it comes, even when empty. Later names are then added
                // without a leading separator: first "" then "B" gives "B".
                if (i == 0) {
                    languageInfo = LanguageNameUtils.getLanguageName(LuckyCardAdapter.this.context, folder.languages[i]);
                } else if (i < folder.languages.length) {
                    // A name that comes back empty leaves languageInfo unchanged, so it adds no
                    // stray " / ".
                    if (TextUtils.equals("", LanguageNameUtils.getLanguageName(LuckyCardAdapter.this.context, folder.languages[i]))) {
                        languageInfo = "" + languageInfo;
                    } else {
                        // Joins with " / " only when something is already collected, e.g. "A" then
                        // "B" gives "A / B".
                        languageInfo = TextUtils.isEmpty(languageInfo) ? LanguageNameUtils.getLanguageName(LuckyCardAdapter.this.context, folder.languages[i]) : String.format("%s / %s", languageInfo, LanguageNameUtils.getLanguageName(LuckyCardAdapter.this.context, folder.languages[i]));
                    }
                } else {
                    languageInfo = languageInfo + LanguageNameUtils.getLanguageName(LuckyCardAdapter.this.context, folder.languages[i]);
                }
            }
            if (!TextUtils.isEmpty(languageInfo)) {
                date = date + " · " + languageInfo;
            }
            this.messageView.setText(date);
        }

        private void bindType(ImdbInfo imdbInfo) {
            if (imdbInfo != null) {
                // The type label shows getCoverUrl's value and is visible whenever luckInfo
                // exists, even when that value is empty.
                this.typeView.setText(imdbInfo.getCoverUrl());
                this.typeView.setVisibility(View.VISIBLE);
                return;
            }
            this.typeView.setVisibility(View.GONE);
        }

        private void bindScore(ImdbInfo imdbInfo) {
            if (imdbInfo == null) {
                this.scoreView.setVisibility(View.GONE);
                return;
            }
            this.scoreView.setVisibility(View.VISIBLE);
            // Renders e.g. score 7.5 as "7.5/10". The spans start at the score's length, so here
            // they cover [3,6) and style only "/10".
            SpannableStringBuilder scoreSpan = new SpannableStringBuilder(String.valueOf(imdbInfo.getScore()));
            int preTextLenth = scoreSpan.length();
            SpannableStringBuilder subName = new SpannableStringBuilder("/10");
            scoreSpan.append(subName);
            // AbsoluteSizeSpan(int) is in pixels. EXCLUSIVE_EXCLUSIVE keeps text inserted at
            // either edge outside the span.
            scoreSpan.setSpan(new AbsoluteSizeSpan(20), preTextLenth, scoreSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            scoreSpan.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.common_black_transparent_30)), preTextLenth, scoreSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.scoreView.setText(scoreSpan);
        }

        private void bindName(ImdbInfo imdbInfo) {
            if (imdbInfo == null) {
                // The name is blanked, unlike the other fields, which switch to GONE when luckInfo
                // is null.
                this.nameView.setText("");
                return;
            }
            // The title is followed by " (subtitle)", with both spans starting at the title's
            // length. Title "Up" and subtitle "2009" give "Up (2009)" with spans over [2,9). A
            // null subtitle shows as " (null)" through string concatenation.
            SpannableStringBuilder nameSpan = new SpannableStringBuilder(imdbInfo.getTitle());
            int preTextLenth = nameSpan.length();
            SpannableStringBuilder subName = new SpannableStringBuilder(" (" + imdbInfo.getSubtitle() + ")");
            nameSpan.append(subName);
            // The suffix is drawn at 40px in the translucent black resource colour, while the
            // title keeps the view's own style.
            nameSpan.setSpan(new AbsoluteSizeSpan(40), preTextLenth, nameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameSpan.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.common_black_transparent_30)), preTextLenth, nameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.nameView.setText(nameSpan);
        }
    }
}
