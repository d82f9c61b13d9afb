/*
 * Multi-type list adapter for posts: getViewType maps each post's message type to a view type, and
 * the three binders added in registerBinders declare view types 2 (file), 3 (video) and 1
 * (seconds) through their getViewType.
 */
package app.share;

import android.app.Activity;
import com.bumptech.glide.RequestManager;

public class RecommendAdapter extends BaseRecyclerAdapter<Post, BaseViewHolder> {
    public Activity activity;
    private ItemListener listener;
    private RequestManager imageLoader = null;

    @Override
    protected int getViewType(Post t) {
        ChatMessage chatMessage = t.getMessage();
        int msgType = chatMessage.getType();
        if (chatMessage.getType() == 5) {
            return 2;
        }
        if (msgType == 3) {
            return 2;
        }
        if (msgType == 4) {
            return 1;
        }
        if (msgType == 6) {
            return 3;
        }
        return 2;
    }

    public RecommendAdapter(Activity activity, RequestManager imageLoader, ItemListener listener) {
        super(null);
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.listener = listener;
        // The fields are assigned before initialize, and registerBinders reads them to build each
        // binder.
        initialize();
    }

    @Override
    public void registerBinders() {
        registerBinder(new RecommendFileAdapter(this.activity, this.imageLoader, this.listener));
        registerBinder(new RecommendVideoAdapter(this.activity, this.imageLoader, this.listener));
        registerBinder(new RecommendSecondsAdapter(this.activity, this.imageLoader, this.listener));
    }
}
