/*
 * Supplies the SPLIT_SPACE spacer row from search_local_space_divider; bindHolder is empty because
 * the row shows no item data.
 */
package app.share;

import com.blizchat.R;

public class SearchSpaceDividerAdapter extends ItemBinder<SearchResult2, BaseViewHolder> {

    @Override
    public int getViewType() {
        return SearchResult2.SearchResultType.SPLIT_SPACE.getCode();
    }

    @Override
    public void bindHolder(BaseViewHolder holder, SearchResult2 item, int pos) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.search_local_space_divider;
    }
}
