/*
 * Shows a contact search hit as an avatar and a display name, with the keyword highlighted.
 * createHolder inflates contact_item_view into a UserHolder. bindHolder casts its arguments and
 * calls bindData. The row uses data.contact when it is present and falls back to data.userInfo
 * otherwise. getViewType links this binder to USER results.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

/**
 * 联系人搜索结果，"好友"条目 数据适配器
 */
public class SearchUserAdapter extends ItemBinder {

    /**
     * Supplied by the caller and used only to load the avatar.
     */
    private RequestManager requestManager;

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int pos) {
        // The casts assume that only holders from createUserHolder and SearchResult2 items are
        // passed in.
        bindItem((UserHolder) holder, (SearchResult2)item, pos);
    }

    @Override
    public BaseViewHolder createHolder() {
        return createUserHolder();
    }

    public SearchUserAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public int getViewType() {
        return SearchResult2.SearchResultType.USER.getCode();
    }

    public UserHolder createUserHolder() {
        View view = View.inflate(context, getLayoutId(), null);
        UserHolder holder = new UserHolder(view);
        return holder;
    }

    public void bindItem(UserHolder holder, SearchResult2 item, int pos) {
        holder.bindData(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.contact_item_view;
    }

    public class UserHolder extends BaseViewHolder {

        ImageView thumbView;  // "头像"
        TextView nameView;    // "弟弟"
        TextView detailView;
        Context context;

        UserHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            // The width fills the parent and the height is the common_64 dimension, truncated by
            // the int cast.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)context.getResources().getDimension(R.dimen.common_64));
            itemView.setLayoutParams(params);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            nameView = (TextView) itemView.findViewById(R.id.name);
            detailView = (TextView)itemView.findViewById(R.id.detail);
        }

        void bindData(SearchResult2 data) {
            // The detail view is hidden on every bind and never shown again, so only the avatar
            // and name are visible.
            detailView.setVisibility(View.GONE);
            /** contact 为空时显示 userInfo，否则显示 contact **/
            if (data.contact == null) {
                ImageLoadHelper.loadUser(requestManager, data.userInfo, thumbView);
                nameView.setText(DisplayNameHelper.getDisplayName(data.userInfo));
            } else {
                ImageLoadHelper.loadUser(requestManager, data.contact, thumbView);
                nameView.setText(DisplayNameHelper.getDisplayName(data.contact));
            }
            /** 匹配关键字搜索 **/
            HighlightHelper.highlightKeyword(nameView, data.keyword);
        }
    }
}
