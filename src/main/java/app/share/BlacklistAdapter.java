/*
 * Binds a list of UserProfile items into blacklist rows. The base adapter asks createViewHolder
 * for holders, which always come from createItemHolder as BlacklistViewHolder, and convert casts
 * each holder and item before bindBlacklistItem fills the avatar and name.
 */
package app.share;

import android.view.View;

import com.blizchat.R;

import java.util.List;
import com.bumptech.glide.RequestManager;


public class BlacklistAdapter extends BaseRecyclerAdapter {

    private RequestManager avatarLoader;

    @Override
    protected BaseViewHolder createViewHolder(View itemView) {
        return createItemHolder(itemView);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Both casts need the list to hold only UserProfile objects and the holders to come from
        // createItemHolder; any other type throws ClassCastException.
        bindBlacklistItem((BlacklistViewHolder) holder, (UserProfile) item);
    }

    public BlacklistAdapter(List<UserProfile> items, RequestManager avatarLoader) {
        super(R.layout.blacklist_item_layout, items);
        this.avatarLoader = avatarLoader;
    }

    /**
     * Loads the avatar through the loader given to the constructor, then shows the name as
     * DisplayNameHelper returns it.
     */
    protected void bindBlacklistItem(BlacklistViewHolder holder, UserProfile item) {
        ImageLoadHelper.loadUser(avatarLoader, item, holder.avatarImage);
        holder.nicknameText.setText(DisplayNameHelper.getName(item));
    }

    protected BlacklistViewHolder createItemHolder(View itemView) {
        return new BlacklistViewHolder(itemView);
    }
}
