/*
 * Shows a group search hit with the group's avatar and name, plus one member name when a member
 * matches the keyword. createHolder inflates contact_item_view into a PrivateGroupHolder.
 * bindHolder casts its arguments and calls bindData, which hides the detail line, fills the name,
 * then scans the members. getViewType links this binder to PRIVATE_GROUP results.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;
import com.bumptech.glide.RequestManager;

public class SearchPrivateGroupAdapter extends ItemBinder {

    /**
     * Supplied by the caller and used only for the group avatar load.
     */
    private RequestManager requestManager;

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int pos) {
        // The casts assume that only holders from newHolder and SearchResult2 items are passed in.
        bindItem((PrivateGroupHolder) holder, (SearchResult2)item, pos);
    }

    @Override
    public BaseViewHolder createHolder() {
        return newHolder();
    }

    public SearchPrivateGroupAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public int getViewType() {
        return SearchResult2.SearchResultType.PRIVATE_GROUP.getCode();
    }

    public PrivateGroupHolder newHolder() {
        View view = View.inflate(context, getLayoutId(), null);
        PrivateGroupHolder holder = new PrivateGroupHolder(view);
        return holder;
    }

    public void bindItem(PrivateGroupHolder holder, SearchResult2 item, int pos) {
        holder.bindData(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.contact_item_view;
    }

    public class PrivateGroupHolder extends BaseViewHolder {

        ImageView thumbView;  // "头像"
        TextView nameView;    // "弟弟"
        TextView detailView;  // "群组成员：弟弟"
        Context context;

        PrivateGroupHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)context.getResources().getDimension(R.dimen.common_64));
            itemView.setLayoutParams(params);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            nameView = (TextView) itemView.findViewById(R.id.name);
            detailView = (TextView)itemView.findViewById(R.id.detail);
        }

        void bindData(SearchResult2 data) {
            // The detail line is hidden first, so a recycled holder shows no stale member line
            // when no member matches this time.
            detailView.setVisibility(View.GONE);
            // 加载群组头像
            ImageLoadHelper.loadGroup(requestManager, data.group, thumbView);
            // 加载群组名称
            String name = GroupNameFormatter.getGroupName(data.group);
            // Empty or null names become "", so highlighting always gets a non-null text.
            nameView.setText(TextUtils.isEmpty(name) ? "" : name);
            /** 匹配关键字搜索 **/
            HighlightHelper.highlightKeyword(nameView, data.keyword);

            /** 搜索群成员名称 **/
            String memberName = null;
            // Picks the first member in sorted order whose display name contains the keyword,
            // case-sensitively. For example, keyword "an" with members Bob, Anna and Dan picks
            // Dan, because "Anna" has no lowercase "an". data.group, the keyword and every display
            // name checked must be non-null.
            if (data.group.getSortedMembers() != null && data.group.getSortedMembers().size() > 0) {
                List<GroupMember> memList = data.group.getSortedMembers();
                for (GroupMember member : memList) {
                    if (member.getDisplayName().contains(data.keyword)) {
                        memberName = member.getDisplayName();
                        break;
                    }
                }
            }

            // The detail line is shown only when a member matched; otherwise it stays GONE from
            // the start of the bind.
            if (!TextUtils.isEmpty(memberName)) {
                detailView.setVisibility(View.VISIBLE);
                /** 群组成员：xxxx **/
                String memName = context.getString(R.string.contact_search_group_member, memberName);
                detailView.setText(TextUtils.isEmpty(memName) ? "" :memName);
                HighlightHelper.highlightKeyword(detailView, data.keyword);
            }
        }
    }
}
