/*
 * Shows the "search more" row, USER_MORE result type, in search_local_more_result. createHolder
 * builds a LocalMoreHolder, and bindHolder casts its arguments and calls bindData, which sets the
 * title. Only cloud-search entries get the keyword highlighted.
 */
package app.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;

/**
 * "搜索更多"条目 数据适配器
 */
public class  SearchLocalMoreAdapter extends ItemBinder {

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int pos) {
        // The casts only succeed for holders from createLocalMoreHolder and for SearchResult2
        // items.
        bindItem((LocalMoreHolder) holder, (SearchResult2) item, pos);
    }

    @Override
    public BaseViewHolder createHolder() {
        return createLocalMoreHolder();
    }

    @Override
    public int getViewType() {
        return SearchResult2.SearchResultType.USER_MORE.getCode();
    }

    public LocalMoreHolder createLocalMoreHolder() {
        View view = View.inflate(context, getLayoutId(), null);
        LocalMoreHolder holder = new LocalMoreHolder(view);
        return holder;
    }

    public void bindItem(LocalMoreHolder holder, SearchResult2 item, int pos) {
        holder.bindData(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_local_more_result;
    }

    public class LocalMoreHolder extends BaseViewHolder {

        public TextView titleView;

        public LocalMoreHolder(View itemView) {
            super(itemView);
            // The row height comes from the common_38 dimension, truncated to int pixels; the
            // width matches the parent.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)context.getResources().getDimension(R.dimen.common_38));
            itemView.setLayoutParams(params);
            titleView = (TextView) itemView.findViewById(R.id.content_title);
        }

        void bindData(SearchResult2 data) {
            // The check uses the item's own type, not the binder's view type, so USER_MORE rows
            // may carry cloud entries that need highlighting.
            if (data.type == SearchResult2.SearchResultType.SEARCH_CLOUD) {
                titleView.setText(data.title);
                HighlightHelper.highlightKeyword(titleView, data.keyword);
            } else {
                titleView.setText(data.title);
            }
        }
    }
}
