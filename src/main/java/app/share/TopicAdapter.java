/*
 * Binds a topics card of view type 2: the holder owns a nested three-column grid RecyclerView
 * whose adapter shows each Topic's icon and name. The icon width is worked out once per holder
 * from the screen width. Each bind puts the result's attachments in the grid and installs a click
 * listener that reports the tapped topic with the result's cursor and position. Recycled grid
 * cells clear their pending icon load.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class TopicAdapter extends BaseExploreAdapter {
    public Activity activity;
    private RequestManager imageLoader;
    private ExploreListAdapter.ExploreListener listener;

    public TopicAdapter(Activity activity, RequestManager imageLoader, ExploreListAdapter.ExploreListener listener) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        bindHolder((TopicHolder) holder, (SearchResult) item, position);
    }

    public void bindHolder(TopicHolder holder, SearchResult day, int position) {
        holder.bind(day, position);
    }

    @Override
    public TopicHolder createHolder() {
        View view = LayoutInflater.from(this.context).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new TopicHolder(view, this.activity, this.imageLoader, this.listener);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.explore_topic_holder;
    }

    public class TopicHolder extends BaseExploreHolder {
        private GridLayoutManager layoutManager;
        private int iconWidth;
        private RecyclerView topicsView;
        private TextView titleView;
        private TopicListAdapter topicAdapter;

        public class TopicListAdapter extends BaseRecyclerAdapter<Topic, BaseViewHolder> {
            /**
             * spanCount is also the only view type: getViewType returns it for every topic and the
             * single binder declares the same value, so every topic maps to TopicItemAdapter.
             */
            private int spanCount = 1;

            public TopicListAdapter() {
                // Starts with no data; the topics arrive through setData on each outer bind.
                super(null);
                initialize();
            }

            @Override
            protected int getViewType(Topic topic) {
                return this.spanCount;
            }

            @Override
            public void registerBinders() {
                registerBinder(new TopicItemAdapter());
            }

            @Override
            public void onViewRecycled(BaseViewHolder holder) {
                super.onViewRecycled(holder);
                // The null check covers holders whose layout has no topic_icon. Clearing cancels
                // the icon request so it cannot land on a reused cell.
                ImageView topicIconView = (ImageView) holder.getView(R.id.topic_icon);
                if (topicIconView != null) {
                    TopicAdapter.this.imageLoader.clear(topicIconView);
                }
            }


            public class TopicItemAdapter extends ItemBinder<Topic, BaseViewHolder> {

                @Override
                public int getViewType() {
                    return TopicListAdapter.this.spanCount;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.hot_topic_item;
                }

                @Override
                public void bindHolder(BaseViewHolder viewHolder, Topic topic, int position) {
                    // Each cell's icon gets the width precomputed by the outer holder, so the
                    // three columns share the usable width.
                    viewHolder.getView(R.id.topic_icon).getLayoutParams().width = TopicHolder.this.iconWidth;
                    ImageLoadHelper.loadUrl(TopicAdapter.this.imageLoader, topic.coverUrl, (ImageView) viewHolder.getView(R.id.topic_icon), 0, R.drawable.topic_default_icon, Priority.NORMAL, null);
                    ((TextView) viewHolder.getView(R.id.topic_name)).setText(topic.name);
                }
            }
        }

        public TopicHolder(View view, Activity activity, RequestManager imageLoader, ExploreListAdapter.ExploreListener listener) {
            super(view, activity, imageLoader, listener);
            this.topicsView = (RecyclerView) view.findViewById(R.id.topics);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.topicAdapter = new TopicListAdapter();
            // Three columns, matching the division by 3 in iconWidth below.
            this.layoutManager = new GridLayoutManager(TopicAdapter.this.context, 3);
            this.topicsView.setLayoutManager(this.layoutManager);
            this.topicsView.setAdapter(this.topicAdapter);
            // Usable width is the screen width minus the common_28 dimension.
            double maxWidth=StringUtils.getScreenWidth(TopicAdapter.this.context) - TopicAdapter.this.context.getResources().getDimension(R.dimen.common_28);
            // The cast applies before the division, so this is integer division of the truncated
            // width. With 1080 and 84, (int)996.0 / 3 = 332.
            this.iconWidth = (int) maxWidth / 3;
        }

        @Override
        public void bind(final SearchResult day, int position) {
            super.bind(day, position);
            this.titleView.setText(HighlightHelper.formatTitle(TextUtils.isEmpty(day.cursor) ? TopicAdapter.this.context.getResources().getString(R.string.explore_title_topic) : day.cursor));
            // setData swaps the list on every bind. The listener is replaced too and captures this
            // day, so the reported cursor belongs to the current result.
            this.topicAdapter.setData(day.attachments);
            this.topicAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                    // getItem reads topicAdapter's current data at the tapped index within the
                    // grid.
                    TopicHolder.this.listener.onTopicClick(TopicHolder.this.topicAdapter.getItem(position), day.cursor, position);
                }
            });
        }
    }
}
