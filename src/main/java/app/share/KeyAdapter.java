/*
 * Binds a trending-keywords card: createHolder inflates the key layout at full width, and the raw
 * bindHolder casts the item to SearchResult and passes it to KeyHolder.bind, which sets the title
 * and rebuilds the tag flow from the result's tags. Tapping a tag reports the tag text, the title
 * text shown at that moment and the tag's position to the listener.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.tagflowlayout.TagFlowLayout;
import com.bumptech.glide.RequestManager;

public class KeyAdapter extends BaseExploreAdapter {
    public Activity activity;
    protected RequestManager imageLoader;
    public ExploreListAdapter.ExploreListener listener;

    public KeyAdapter(Activity activity, RequestManager imageLoader, ExploreListAdapter.ExploreListener listener) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public KeyHolder createHolder() {
        // Inflating with a null root drops the layout root's own params, so full width and wrapped
        // height are set explicitly on the next line.
        View view = LayoutInflater.from(this.context).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new KeyHolder(view, this.activity, this.imageLoader, this.listener);
    }

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        // Unchecked casts: a holder that is not a KeyHolder or an item that is not a SearchResult
        // throws ClassCastException here.
        bindHolder((KeyHolder) holder, (SearchResult) item, position);
    }

    public void bindHolder(KeyHolder holder, SearchResult day, int position) {
        holder.bind(day, position);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.explore_key_holder;
    }

    public class KeyHolder extends BaseExploreHolder {
        private TagAdapter<String> tagAdapter;
        private TagFlowLayout tagLayout;
        private TextView titleView;

        public KeyHolder(View itemView, Activity activity, RequestManager imageLoader, ExploreListAdapter.ExploreListener listener) {
            super(itemView, activity, imageLoader, listener);
            this.tagLayout = (TagFlowLayout) itemView.findViewById(R.id.tags_view);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            // The click listener is attached once per holder and reads titleView when the tag is
            // tapped, so it reports whichever title the latest bind set.
            this.tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, String s, TagFlowLayout f) {
                    KeyHolder.this.listener.onTrendingClick(s, String.valueOf(KeyHolder.this.titleView.getText()), position);
                    return true;
                }
            });
        }

        @Override
        public void bind(final SearchResult day, int position) {
            super.bind(day, position);
            // A null or empty cursor falls back to the trending string resource, and any other
            // cursor is shown as the title; both go through HighlightHelper.formatTitle.
            this.titleView.setText(HighlightHelper.formatTitle(TextUtils.isEmpty(day.cursor) ? KeyAdapter.this.context.getResources().getString(R.string.common_content_trending) : day.cursor));
            // A new TagAdapter is built on every bind, so a recycled holder shows this result's
            // tags and not the previous list.
            this.tagAdapter = new TagAdapter<String>(day.tags) {
                @Override
                public View getView(TagFlowLayout dVar, int pos, String s) {
                    // Inflated against tagLayout with attachToRoot false, so the tag view gets the
                    // flow layout's params while the adapter does the adding.
                    TextView keyView = (TextView) LayoutInflater.from(KeyAdapter.this.context).inflate(R.layout.tag_text_layout, KeyHolder.this.tagLayout, false);
                    keyView.setText(s);
                    return keyView;
                }
            };
            this.tagLayout.setAdapter(this.tagAdapter);
        }
    }
}
