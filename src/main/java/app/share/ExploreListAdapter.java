package app.share;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

/**
 * Cards of the Explore tab: trending keywords, topics, users and movies, one binder each, picked
 * by the card's code. Once a load-more comes back empty, a "no more" row closes the list.
 */
public class ExploreListAdapter extends BaseRecyclerAdapter<SearchResult, BaseViewHolder> {

    /**
     * What the user does on the cards.
     */
    public interface ExploreListener {
        void onTrendingClick(String word, String search, int pos);

        void onUserClick(UserProfile user, String search, int pos);

        void onTopicClick(Topic topic, String search, int pos);

        /**
         * The card came on screen (reported once per card).
         */
        void onCardClick(SearchResult card);

        /**
         * Share button of a movie.
         */
        void onInviteClick(Attachment attachment);

        /**
         * The resource of a movie was tapped. Nothing unless a screen takes it.
         */
        default void onResourceClick(Attachment attachment) {
        }
    }

    private final Activity activity;
    private final RequestManager imageLoader;
    private final ExploreListener listener;
    private TextView noMoreView;

    public ExploreListAdapter(Activity activity, RequestManager imageLoader, ExploreListener listener) {
        super(null);
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.listener = listener;
        initialize();
    }

    @Override
    protected int getViewType(SearchResult card) {
        return card.code;
    }

    @Override
    public void registerBinders() {
        registerBinder(new KeyAdapter(activity, imageLoader, listener));
        registerBinder(new TopicAdapter(activity, imageLoader, listener));
        registerBinder(new UserAdapter(activity, imageLoader, listener));
        registerBinder(new MovieAdapter(activity, imageLoader, listener));
    }

    /**
     * False once paging has reached the end: the list then ends with a "no more" row.
     */
    public void setHasMore(boolean hasMore) {
        if (hasMore) {
            removeFooterViews();
            return;
        }
        if (noMoreView == null) {
            noMoreView = new TextView(activity);
            noMoreView.setGravity(Gravity.CENTER);
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.common_16);
            noMoreView.setPadding(padding, padding, padding, padding);
            noMoreView.setText(R.string.brvah_no_more);
            noMoreView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (noMoreView.getParent() == null) {
            addFooterView(noMoreView);
        }
    }
}
