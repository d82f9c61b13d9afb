package app.share;

import android.view.View;

import com.blizchat.R;

/**
 * View type 0 of the explore list: a luck card that has no folder. It has nothing to show, so
 * its row stays empty and collapsed.
 */
public class PlaceholderBinder extends ItemBinder<FeelingLuckItem, BaseViewHolder> {

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.stub_placeholder;
    }

    @Override
    public void bindHolder(BaseViewHolder holder, FeelingLuckItem item, int position) {
        holder.itemView.setVisibility(item.folder == null ? View.GONE : View.VISIBLE);
    }
}
