/*
 * Registered as view type 4, the adapter inflates the movie layout at full width, and the raw
 * bindHolder casts the item to SearchResult for MovieHolder.bind. The holder sets the section
 * title. When the result has items, it fills the card from the first one and routes both share
 * buttons to onInviteClick and the has-resource label to onResourceClick. Last, bindProgress picks
 * which bottom controls show. With an empty item list only the title changes, and everything else
 * stays from the previous bind.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

/**
 * Binds a movie card from the first attachment of an SearchResult: cover, name, people count,
 * description, and a bottom area chosen by progress counts.
 */
public class MovieAdapter extends BaseExploreAdapter {
    public Activity activity;
    private RequestManager imageLoader;
    private ExploreListAdapter.ExploreListener listener;

    public MovieAdapter(Activity activity, RequestManager imageLoader, ExploreListAdapter.ExploreListener listener) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        // Unchecked casts: a mismatched holder or an item that is not a SearchResult throws
        // ClassCastException.
        bindHolder((MovieHolder) holder, (SearchResult) item, position);
    }

    public void bindHolder(MovieHolder holder, SearchResult day, int position) {
        holder.bind(day, position);
    }

    @Override
    public MovieHolder createHolder() {
        View view = LayoutInflater.from(this.context).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MovieHolder(view, this.activity, this.imageLoader, this.listener);
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.explore_movie_holder;
    }

    public class MovieHolder extends BaseExploreHolder {
        private ImageView coverView;
        private TextView descView;
        private View hasResourceView;
        private View noResourceView;
        private View bottomArea;
        private View whatsappShareButton;
        private View shareStatsButton;
        private View processStatsButton;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView nameView;
        private TextView peopleCountView;
        private TextView titleView;

        public MovieHolder(View view, Activity activity, RequestManager imageLoader, ExploreListAdapter.ExploreListener listener) {
            super(view, activity, imageLoader, listener);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.coverView = (ImageView) getView(R.id.cover);
            this.nameView = (TextView) getView(R.id.name);
            this.peopleCountView = (TextView) getView(R.id.people_count);
            this.descView = (TextView) getView(R.id.desc);
            this.hasResourceView = getView(R.id.has_resource_text);
            this.noResourceView = getView(R.id.no_resource_text);
            this.shareStatsButton = getView(R.id.share_stats_btn);
            this.bottomArea = getView(R.id.bottom_area);
            this.processStatsButton = getView(R.id.process_stats_btn);
            this.progressBar = (ProgressBar) getView(R.id.progress);
            this.progressText = (TextView) getView(R.id.progress_text);
            this.whatsappShareButton = getView(R.id.whatsapp_share);
        }

        /**
         * Reports through the same onInviteClick callback as the share-stats button, passing this
         * card's attachment.
         */
        private void onWhatsappShareClick(Attachment attachment, View v) {
            this.listener.onInviteClick(attachment);
        }

        private void onShareStatsClick(Attachment attachment, View v) {
            this.listener.onInviteClick(attachment);
        }

        private void onResourceClick(Attachment attachment, View v) {
            this.listener.onResourceClick(attachment);
        }

        @Override
        public void bind(final SearchResult day, int position) {
            super.bind(day, position);
            // A null or empty cursor falls back to the movie title resource.
            this.titleView.setText(HighlightHelper.formatTitle(TextUtils.isEmpty(day.cursor) ? MovieAdapter.this.context.getResources().getString(R.string.explore_title_movie) : day.cursor));
            // Copies the items into a new list, and only its first element is read. A null items
            // collection throws from the ArrayList constructor.
            List<Attachment> attachments = new ArrayList(day.items);
            // Returning here leaves the recycled holder's name, cover, click listeners and
            // progress state from its previous card.
            if (attachments.size() <= 0) {
                return;
            }
            final Attachment attachment = attachments.get(0);
            this.nameView.setText(attachment.getName());
            // Builds the count in color_FF4A00, a space, then the people-count label in
            // color_999999. The count span covers exactly its digits, e.g. 1234 gives [0,4).
            SpannableStringBuilder peopleCountSpan = new SpannableStringBuilder(String.valueOf(attachment.getPeopleCount()));
            peopleCountSpan.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.color_FF4A00)), 0, String.valueOf(attachment.getPeopleCount()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            peopleCountSpan.append(" ");
            SpannableStringBuilder subName = new SpannableStringBuilder(String.valueOf(MovieAdapter.this.context.getResources().getString(R.string.content_hot_movie_people_count)));
            subName.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.color_999999)), 0, String.valueOf(MovieAdapter.this.context.getResources().getString(R.string.content_hot_movie_people_count)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            peopleCountSpan.append(subName);
            this.peopleCountView.setText(peopleCountSpan);
            this.descView.setText(attachment.getDescription());
            ImageLoadHelper.loadUrl(MovieAdapter.this.imageLoader, attachment.getCoverUrl(), this.coverView, R.drawable.movie_photo_load_fail, Priority.NORMAL, null);
            // Listeners are reassigned on each bind that has items and capture this attachment, so
            // clicks report the card now shown.
            this.whatsappShareButton.setOnClickListener(v->MovieHolder.this.onWhatsappShareClick(attachment, v));
            this.shareStatsButton.setOnClickListener(v->MovieHolder.this.onShareStatsClick(attachment, v));
            this.hasResourceView.setOnClickListener(v->MovieHolder.this.onResourceClick(attachment, v));
            bindProgress(attachment);
        }

        private void bindProgress(Attachment attachment) {
            // Both counts are cast to int, and the percentage and the text both use these cast
            // values.
            int startCount = (int) attachment.getCurrentCount();
            int targetCount = (int) attachment.getTargetCount();
            // No progress yet: the bottom area shows only the share-stats button, and the progress
            // panel is hidden.
            if (startCount == 0) {
                this.processStatsButton.setVisibility(View.GONE);
                this.bottomArea.setVisibility(View.VISIBLE);
                this.noResourceView.setVisibility(View.GONE);
                this.hasResourceView.setVisibility(View.GONE);
                this.shareStatsButton.setVisibility(View.VISIBLE);
            } else if (startCount < targetCount) {
                this.processStatsButton.setVisibility(View.VISIBLE);
                this.bottomArea.setVisibility(View.GONE);
                // Computed in int, so a startCount above 21,474,836 overflows before the division.
                this.progressBar.setProgress((startCount * 100) / targetCount);
                SpannableStringBuilder processSpan = new SpannableStringBuilder(String.valueOf(startCount));
                processSpan.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.common_textcolor_999999)), 0, processSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                processSpan.append("/");
                SpannableStringBuilder targetSpan = new SpannableStringBuilder(String.valueOf(targetCount));
                targetSpan.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.common_textcolor_191919)), 0, targetSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                processSpan.append(targetSpan);
                this.progressText.setText(processSpan);
            } else if (attachment.hasResource()) {
                this.processStatsButton.setVisibility(View.GONE);
                this.bottomArea.setVisibility(View.VISIBLE);
                this.noResourceView.setVisibility(View.GONE);
                this.hasResourceView.setVisibility(View.VISIBLE);
                this.shareStatsButton.setVisibility(View.GONE);
            } else {
                this.processStatsButton.setVisibility(View.GONE);
                this.bottomArea.setVisibility(View.VISIBLE);
                this.noResourceView.setVisibility(View.VISIBLE);
                this.hasResourceView.setVisibility(View.GONE);
                this.shareStatsButton.setVisibility(View.GONE);
            }
        }
    }
}
