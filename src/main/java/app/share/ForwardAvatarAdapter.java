/*
 * Binds share targets into avatar-and-name rows. App targets take their icon and title from
 * resource ids; activity targets use a ready drawable and show their key as the label.
 */
package app.share;

import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class ForwardAvatarAdapter extends BaseRecyclerAdapter<ListItem2, BaseViewHolder> {
    public ForwardAvatarAdapter() {
        super(R.layout.weshare_forward_users_avatar, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, ListItem2 item) {
        // Items of any other type are left with whatever the recycled row already shows.
        if (item instanceof AppShareItem) {
            AppShareItem shareItem = (AppShareItem)item;
            ImageView avatar = holder.getView(R.id.avatar);
            avatar.setImageResource(shareItem.iconRes);
            TextView nameView = holder.getView(R.id.name);
            nameView.setText(context.getResources().getString(shareItem.titleRes));
        } else if (item instanceof ActivityShareItem) {
            ActivityShareItem activityItem = (ActivityShareItem)item;
            ImageView avatar = holder.getView(R.id.avatar);
            avatar.setImageDrawable(activityItem.icon);
            TextView nameView = holder.getView(R.id.name);
            nameView.setText(activityItem.key);
        }
    }
}
