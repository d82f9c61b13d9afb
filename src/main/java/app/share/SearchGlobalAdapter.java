/*
 * Shows the global-search row, NUMBER result type, in search_friend_view with the typed keyword
 * and a title. DeviceUtils.isLiteVersion() decides which of two title strings is shown.
 */
package app.share;

import android.widget.TextView;

import com.blizchat.R;

/**
 * 全球搜索“全球搜索关键字”条目 数据适配器
 */
public class SearchGlobalAdapter extends ItemBinder<SearchResult2, BaseViewHolder> {

    /**
     * Holds only the view from the most recent bindHolder call; each bind overwrites it.
     */
    private TextView contentView;

    @Override
    public int getViewType() {
        return SearchResult2.SearchResultType.NUMBER.getCode();
    }

    @Override
    public void bindHolder(BaseViewHolder holder, SearchResult2 item, int pos) {
        contentView = (TextView) holder.findView(R.id.content);
        contentView.setText(item.keyword);
        /** Check if lite version **/
        if (DeviceUtils.isLiteVersion()) {
            ((TextView)holder.findView(R.id.search_title)).setText(context.getResources().getString(R.string.search_global_search_lite));
        } else{
            ((TextView)holder.findView(R.id.search_title)).setText(context.getResources().getString(R.string.search_global_search));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_friend_view;
    }
}
