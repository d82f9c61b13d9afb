package app.share;

import com.blizchat.R;

/**
 * Spacer row for SPLIT_SPACE items; the static layout leaves bind nothing to set.
 */
public class SearchSpaceDividerAdapter extends ItemBinder<SearchItem2, BaseViewHolder> {

    @Override
    public int getItemViewType() {
        return SearchItem2.ItemType.SPLIT_SPACE.getCode();
    }

    @Override
    public void bind(BaseViewHolder holder, SearchItem2 item, int pos) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.search_local_space_divider;
    }
}
