/*
 * Adapts FeelingLuckItem entries to three binders, picking a view type from each item's folder and
 * message type. Items are added only when an equal item is not already in the list.
 */
package app.share;

import android.app.Activity;
import com.bumptech.glide.RequestManager;

public class ExploreAdapter extends BaseRecyclerAdapter<FeelingLuckItem, BaseViewHolder> {

    public Activity activity;

    private BaseRecyclerAdapter.OnItemClickListener callback = null;
    private RequestManager apiClient = null;

    public ExploreAdapter(Activity a, RequestManager api, BaseRecyclerAdapter.OnItemClickListener b) {
        super(null);
        activity = a;
        apiClient = api;
        callback = b;

        initialize();
    }

    /**
     * An item with no folder gets type 0; otherwise message type 6 gives 2 and any other message
     * type gives 1. For example, a folder whose message type is 3 yields 1.
     */
    @Override
    protected int getViewType(FeelingLuckItem item) {
        if (item.folder == null) {
            return 0;
        }
        if (item.folder.getMessage().getType() == 6) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void registerBinders() {
        registerBinder(new LuckyCardAdapter(activity, apiClient, callback));
        registerBinder(new FeelingLuckAdapter(activity, apiClient, callback));
        registerBinder(new PlaceholderBinder());
    }

    /**
     * Duplicates are found with items.contains, so FeelingLuckItem equality decides what counts as
     * a repeat, and a repeat is dropped silently.
     */
    @Override
    public void addItem(FeelingLuckItem pic) {
        if(!items.contains(pic))
            super.addItem(pic);
    }
}
