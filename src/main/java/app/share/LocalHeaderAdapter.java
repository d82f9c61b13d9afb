/*
 * Draws section-title rows in the shared search list, taking the CATEGORY_TITLE view-type code,
 * inflating search_local_header_view and showing each item's title.
 */
package app.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;

public class LocalHeaderAdapter extends ItemBinder {

    @Override
    public int getViewType() {
        return SearchResult2.SearchResultType.CATEGORY_TITLE.getCode();
    }

    @Override
    public void bindHolder(BaseViewHolder viewHolder, Object data, int index) {
        bindViewHolder((HeaderViewHolder) viewHolder, (SearchResult2) data, index);
    }

    @Override
    public BaseViewHolder createHolder() {
        return createViewHolder();
    }

    public HeaderViewHolder createViewHolder() {
        // Inflated with no parent, hence the explicit layout parameters in the holder.
        return new HeaderViewHolder(View.inflate(context, getLayoutId(), null));
    }

    public void bindViewHolder(HeaderViewHolder holder, final SearchResult2 item, int index) {
        holder.bind(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_local_header_view;
    }

    public class HeaderViewHolder extends BaseViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Row height is fixed at the common_38 dimension, truncated to whole pixels.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.common_38)));
            titleView = itemView.findViewById(R.id.content_title);
        }

        void bind(SearchResult2 item) {
            // SearchAdapter also gives SEARCH_CLOUD items code 0; only those get the keyword
            // highlighted, and other titles show plain text.
            if (item.type == SearchResult2.SearchResultType.SEARCH_CLOUD) {
                titleView.setText(item.title);
                HighlightHelper.highlight(titleView, item.keyword);
            } else
                titleView.setText(item.title);
        }
    }
}
