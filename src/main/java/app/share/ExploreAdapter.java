package app.share;

import android.app.Activity;

public class ExploreAdapter extends BaseRecyclerAdapter<FeelingLuckItem, BaseViewHolder> {

    public Activity activity;

    private BaseAdapter2.OnItemClickListener callback = null;
    private ImageLoader2 apiClient = null;

    public ExploreAdapter(Activity a, ImageLoader2 api, BaseAdapter2.OnItemClickListener b) {
        super(null);
        activity = a;
        apiClient = api;
        callback = b;

        initAdapter();
    }

    /**
     * View type is 0 with no folder, 2 when the folder's message type is 6, and 1 otherwise.
     */
    @Override
    protected int getItemViewType(FeelingLuckItem item) {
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
        binders.register(new LuckyCardAdapter(activity, apiClient, callback));
        binders.register(new FeelingLuckAdapter(activity, apiClient, callback));
        binders.register(new PlaceholderBinder());
    }

    /**
     * Items already in the list, judged by equals, are not added again, so duplicates from
     * repeated loads are dropped.
     */
    @Override
    public void addItem(FeelingLuckItem pic) {
        if(!items.contains(pic))
            super.addItem(pic);
    }
}
