/*
 * Binds FavoriteGroup rows, view type 7, whose only visible job is to show or hide themselves. The
 * row for an expanded group shrinks to zero size, and the row for a collapsed group shows at full
 * width. bindData applies this on a normal bind, and setExpanded applies it again when
 * FavoriteAdapter2.refreshItem updates a visible group. A click passes both the group and its
 * position to the listener.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.blizchat.R;

public class FavoriteExpandBinder extends ItemBinder<ListItem, FavoriteExpandBinder.ExpandHolder> {
    public FavoriteItemListener listener;

    public FavoriteExpandBinder(FavoriteItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return 7;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_expand_item;
    }

    @Override
    public ExpandHolder createHolder() {
        View view = LayoutInflater.from(AppContext.get()).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ExpandHolder(view);
    }

    @Override
    public void bindHolder(ExpandHolder viewHolder, ListItem item, int position) {
        viewHolder.bindData(item, position);
    }

    @Override
    public void onClick(ExpandHolder viewHolder, ListItem item, int position) {
        // Uses the two-argument onItemClick, so the listener gets the position as well as the
        // group.
        listener.onItemClick(item,position);
    }

    public void setExpanded(ExpandHolder holder,FavoriteGroup group,int position ){
        // Same rule as bindData: the row is visible only while the group is collapsed.
        holder.setContentVisible(!group.isExpanded());
    }

    public class ExpandHolder extends BaseViewHolder {

        public ExpandHolder(View v) {
            super(v);
        }

        public void bindData(ListItem model, int position) {
            if (model == null || !(model instanceof FavoriteGroup)) {
                return;
            }
            FavoriteGroup modelItem = (FavoriteGroup) model;
            // The row shows while the group is collapsed and disappears once it is expanded.
            setContentVisible(!modelItem.isExpanded());
        }

        // Collapses the row to zero size when hidden
        public void setContentVisible(boolean visible) {
            // The cast depends on createHolder having set RecyclerView.LayoutParams on the item
            // view.
            RecyclerView.LayoutParams para = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visible) {
                para.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                para.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                // Zero width and height plus GONE mean the row takes no space, yet it still holds
                // its adapter position.
                para.height = 0;
                para.width = 0;
                itemView.setVisibility(View.GONE);
            }
            // Setting the params again makes the view lay itself out with the new size.
            itemView.setLayoutParams(para);
        }

    }
}
