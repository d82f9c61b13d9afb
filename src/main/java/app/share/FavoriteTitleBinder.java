/*
 * Draws FavoriteTitle rows, view type 1, with an icon, formatted title text and an expand
 * indicator. bindData sets all of these. bindTitle, called from FavoriteAdapter2.refreshItem,
 * updates only the indicator's selected state, so toggling it does not reload the icon or the
 * text. Clicks reach the listener only when one is set.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class FavoriteTitleBinder extends ItemBinder<ListItem, FavoriteTitleBinder.TitleHolder> {

    public FavoriteItemListener listener;

    public FavoriteTitleBinder(FavoriteItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_item_title_layout;
    }

    @Override
    public TitleHolder createHolder() {
        View view = LayoutInflater.from(AppContext.get()).inflate(getLayoutId(), null, false);
        // The row has a fixed height from the common_44 dimension, where the other binders use
        // wrap-content.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AppContext.get().getResources().getDimensionPixelOffset(R.dimen.common_44)));
        return new TitleHolder(view);
    }

    @Override
    public void bindHolder(TitleHolder viewHolder, ListItem item, int position) {
        viewHolder.bindData(item, position);
    }

    @Override
    public void onClick(TitleHolder viewHolder, ListItem item, int position) {
        // A null listener is allowed here, whereas the other binders call theirs directly.
        if(listener == null){
            return;
        }
        listener.onItemClick(item);
    }

    public class TitleHolder extends BaseViewHolder {

        private ImageView icon = (ImageView) findView(R.id.icon);
        private TextView name = (TextView) findView(R.id.name);
        private View expandStats = findView(R.id.expand_stats);
        private View expandStatsArea = findView(R.id.expand_stats_area);

        public TitleHolder(View v) {
            super(v);
        }

        public void bindData(ListItem model, int position) {
            if (model == null || !(model instanceof FavoriteTitle)) {
                return;
            }
            FavoriteTitle item = (FavoriteTitle) model;
            icon.setImageResource(item.getIconRes());
            // The title passes through HighlightHelper.format before it is shown.
            name.setText(HighlightHelper.format(item.getTitleText()));
            expandStats.setSelected(item.isSelected());
            // Non-expandable titles hide the indicator, although its selected state is still set
            // on the line above.
            expandStats.setVisibility(item.isExpandable()?View.VISIBLE:View.GONE);
        }

        public void setSelectedState(FavoriteTitle model){
            expandStats.setSelected(model.isSelected());
        }
    }

    public void bindTitle(TitleHolder holder ,FavoriteTitle model,int position){
        // Only the indicator changes; none of the model's other fields are bound again.
        holder.setSelectedState(model);
    }

}
