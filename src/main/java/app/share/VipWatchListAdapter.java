/*
 * Recycler adapter for VIP watch-list rows built on vip_watch_list_item_layout. Each bind loads
 * the cover image, builds the name with a smaller grey count suffix, fills in the want-to-see and
 * related counts, and shows up to three language chips. Taps on the row and on the language area
 * go to the ItemActionListener passed at construction, which the handlers call without a null
 * check. Holders and models are cast to the VIP types in the base adapter hooks.
 */
package app.share;

import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class VipWatchListAdapter extends BaseRecyclerAdapter
{
    /**
     * onItemClick receives row taps; onMoreClick receives taps on the language area.
     */
    public interface ItemActionListener
    {
        void onItemClick(VipWatchItem item);

        void onMoreClick(VipWatchItem item);
    }

    /**
     * One Glide request manager shared by every holder for cover loads.
     */
    private RequestManager imageLoader;
    private ItemActionListener listener;

    @Override
    public BaseViewHolder createViewHolder(View itemView)
    {
        return createHolder(itemView);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object model)
    {
        // Both casts assume the holder came from createHolder and the model is a VipWatchItem.
        bindHolder((VipWatchItemHolder)holder, (VipWatchItem) model);
    }

    public VipWatchListAdapter(RequestManager loader, ItemActionListener listener)
    {
        super(R.layout.vip_watch_list_item_layout);
        this.imageLoader = loader;
        this.listener = listener;
    }

    protected void bindHolder(VipWatchItemHolder holder, VipWatchItem model)
    {
        holder.bind(model);
    }

    public VipWatchItemHolder createHolder(View itemView)
    {
        return new VipWatchItemHolder(itemView);
    }

    /**
     * Inner, not static, so it reads the enclosing adapter's context, image loader and listener.
     */
    class VipWatchItemHolder extends BaseViewHolder
    {
        private ImageView cover;
        private TextView name;
        private TextView related;
        private TextView wantToSee;
        private TextView language1;
        private TextView language2;
        private TextView language3;
        private View languageArea;
        private View language4View;

        public VipWatchItemHolder(View itemView)
        {
            super(itemView);
            cover = (ImageView) findView(R.id.cover);
            name = (TextView) findView(R.id.name);
            related = (TextView) findView(R.id.related);
            wantToSee = (TextView) findView(R.id.want_to_see);
            language1 = (TextView) findView(R.id.language1);
            language2 = (TextView) findView(R.id.language2);
            language3 = (TextView) findView(R.id.language3);
            // The fourth language slot is a plain view; only its visibility changes, as the "more
            // languages" marker.
            language4View = findView(R.id.language4);
            languageArea = findView(R.id.language_area);
        }

        public void bind(VipWatchItem item)
        {
            ImageLoadHelper.loadUrl(imageLoader,
                item.getCover(),
                cover,
                R.drawable.movie_photo_load_fail,
                Priority.NORMAL,
                null);
            bindName(item);
            // %d requires an integral count, e.g. 5 becomes "5 " followed by the localised label.
            wantToSee.setText(String.format("%d %s", item.getWantToSeeCount(),
                VipWatchListAdapter.this.context.getResources().getString(R.string.content_vip_add_to_watch_list)));
            // %s accepts any type through String.valueOf, so the related count needs no particular
            // numeric type.
            related.setText(String.format("%s %s", item.getRelatedCount(), VipWatchListAdapter.this.context.getString(R.string.content_watch_list_related)));
            bindLanguages(item);
            // Listeners are reset on every bind so each lambda captures the current item, and a
            // recycled holder never reports the item it showed before.
            languageArea.setOnClickListener(view -> onLanguageAreaClick(item, view));
            itemView.setOnClickListener(view -> onItemClick(item, view));
        }

        private void onItemClick(VipWatchItem item, View view)
        {
            listener.onItemClick(item);
        }

        private void onLanguageAreaClick(VipWatchItem item, View view)
        {
            listener.onMoreClick(item);
        }

        // Shows up to three languages; the fourth view marks that there are more.
        private void bindLanguages(VipWatchItem item)
        {
            // Key order decides which languages appear. Each shown key must have an entry in
            // getLanguageCounts, because the looked-up value is unboxed into a long.
            int languageSize = item.getLanguageKeys().size();
            // Reset to visible because a recycled holder may have hidden the area for an item with
            // no languages.
            languageArea.setVisibility(View.VISIBLE);
            // Example: five keys show three chips plus the marker, three keys show three chips
            // without it, and one key shows only the first chip.
            if (languageSize > 3)
            {
                long count1 = item.getLanguageCounts().get(item.getLanguageKeys().get(0));
                long count2 = item.getLanguageCounts().get(item.getLanguageKeys().get(1));
                long count3 = item.getLanguageCounts().get(item.getLanguageKeys().get(2));
                String language1Text = item.getLanguageKeys().get(0);
                String language2Text = item.getLanguageKeys().get(1);
                String language3Text = item.getLanguageKeys().get(2);
                language1.setText(buildLanguageText(language1Text, String.valueOf(count1)));
                language1.setVisibility(View.VISIBLE);
                language2.setText(buildLanguageText(language2Text, String.valueOf(count2)));
                language2.setVisibility(View.VISIBLE);
                language3.setText(buildLanguageText(language3Text, String.valueOf(count3)));
                language3.setVisibility(View.VISIBLE);
                language4View.setVisibility(View.VISIBLE);
            }
            else if (languageSize > 2)
            {
                long count1 = item.getLanguageCounts().get(item.getLanguageKeys().get(0));
                long count2 = item.getLanguageCounts().get(item.getLanguageKeys().get(1));
                long count3 = item.getLanguageCounts().get(item.getLanguageKeys().get(2));
                String language1Text = item.getLanguageKeys().get(0);
                String language2Text = item.getLanguageKeys().get(1);
                String language3Text = item.getLanguageKeys().get(2);
                language1.setText(buildLanguageText(language1Text, String.valueOf(count1)));
                language1.setVisibility(View.VISIBLE);
                language2.setText(buildLanguageText(language2Text, String.valueOf(count2)));
                language2.setVisibility(View.VISIBLE);
                language3.setText(buildLanguageText(language3Text, String.valueOf(count3)));
                language3.setVisibility(View.VISIBLE);
                // Every branch sets all four slots so that chips or the marker left by a
                // previously bound item do not linger.
                language4View.setVisibility(View.GONE);
            }
            else if (languageSize > 1)
            {
                long count1 = item.getLanguageCounts().get(item.getLanguageKeys().get(0));
                long count2 = item.getLanguageCounts().get(item.getLanguageKeys().get(1));
                String language1Text = item.getLanguageKeys().get(0);
                String language2Text = item.getLanguageKeys().get(1);
                language1.setText(buildLanguageText(language1Text, String.valueOf(count1)));
                language1.setVisibility(View.VISIBLE);
                language2.setText(buildLanguageText(language2Text, String.valueOf(count2)));
                language2.setVisibility(View.VISIBLE);
                language3.setVisibility(View.GONE);
                language4View.setVisibility(View.GONE);
            }
            else if (languageSize > 0)
            {
                long count1 = item.getLanguageCounts().get(item.getLanguageKeys().get(0));
                String language1Text = item.getLanguageKeys().get(0);
                language1.setText(buildLanguageText(language1Text, String.valueOf(count1)));
                language1.setVisibility(View.VISIBLE);
                language2.setVisibility(View.GONE);
                language3.setVisibility(View.GONE);
                language4View.setVisibility(View.GONE);
            }
            else
            {
                // Only the area is hidden; its children keep their old state until a later bind
                // runs one of the branches above.
                languageArea.setVisibility(View.GONE);
            }
        }

        private SpannableStringBuilder buildLanguageText(String languageAbbr, String count)
        {
            SpannableStringBuilder ss = new SpannableStringBuilder(languageAbbr);
            // start is taken after the abbreviation, so only the " (count)" part turns grey. For
            // example, "EN" and "12" give "EN (12)" with grey over indices 2 to 7.
            int start = ss.length();
            SpannableStringBuilder builder1 = new SpannableStringBuilder(count);
            ss.append(" (");
            ss.append(builder1);
            ss.append(")");
            int end = ss.length();
            ForegroundColorSpan span =
                new ForegroundColorSpan(itemView.getResources().getColor(R.color.common_textcolor_666666));

            ss.setSpan(
                span,
                start,
                end,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }

        private void bindName(VipWatchItem item)
        {
            SpannableStringBuilder ss = new SpannableStringBuilder(item.getName());
            HighlightHelper.format(ss.toString());
            ForegroundColorSpan span1 =
                new ForegroundColorSpan(itemView.getResources().getColor(R.color.common_textcolor_000000));
            // EXCLUSIVE_EXCLUSIVE stops the black span from growing over the suffix appended next.
            ss.setSpan(span1, 0, ss.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start = ss.length();
            // Example: the name "Dune" with count text "3" becomes "Dune (3)", black over 0 to 4
            // and grey, smaller text over 4 to 8.
            SpannableStringBuilder builder1 = new SpannableStringBuilder(" (" + item.getCountText() + ")");
            ss.append(builder1);
            int end = ss.length();
            ForegroundColorSpan span =
                new ForegroundColorSpan(itemView.getResources().getColor(R.color.common_textcolor_666666));
            // The one-argument AbsoluteSizeSpan takes pixels, so the suffix is drawn at 33px
            // whatever the screen density.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(33);
            ss.setSpan(
                sizeSpan,
                start,
                end,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(
                span,
                start,
                end,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.setText(ss);
        }
    }
}
