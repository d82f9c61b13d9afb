/*
 * Base holder for explore cards: it keeps the listener, the activity and the more view, and its
 * bind reports a SearchResult card to the listener through the result's finished flag, so binding
 * the same object again after scrolling sends nothing new. Subclasses call it before they fill
 * their own views.
 */
package app.share;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public abstract class BaseExploreHolder extends BaseViewHolder {
    public ExploreListAdapter.ExploreListener listener;
    public Activity activity;
    public TextView moreView;
    public BaseExploreHolder(View view, Activity activity, RequestManager imageLoader, ExploreListAdapter.ExploreListener listener) {
        super(view);
        this.listener = listener;
        this.activity = activity;
        this.moreView = (TextView) getView(R.id.more);
    }
    public void bind(final SearchResult something, int pos) {
        if (something == null) {
            return;
        }
        // Report each card to the listener only once
        if (this.listener != null && !something.finished) {
            this.listener.onCardClick(something);
            something.finished = true;
        }
    }
}
