/*
 * Shows a chat-history search hit as a contact-style row with an avatar, a name and a count of
 * matching messages. createHolder inflates contact_item_view into a ChatHistoryHolder. bindHolder
 * casts the holder and item and passes them to bindData. getViewType returns the CHAT_HISTORY
 * code, which links this binder to those results. The Glide RequestManager given to the
 * constructor is used for every avatar load.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;
import com.bumptech.glide.RequestManager;

/**
 * "聊天记录"条目 数据适配器
 */
public class SearchChatHistoryAdapter extends ItemBinder {

    /**
     * Supplied by the caller and passed to ImageLoadHelper on each bind; this class never creates
     * or releases it.
     */
    private RequestManager requestManager;

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int pos) {
        // The casts assume that only holders made by createHolder and only SearchResult2 items
        // reach this binder; anything else throws ClassCastException.
        bindItem((ChatHistoryHolder) holder, (SearchResult2)item, pos);
    }

    @Override
    public BaseViewHolder createHolder() {
        return newHolder();
    }

    public SearchChatHistoryAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public int getViewType() {
        return SearchResult2.SearchResultType.CHAT_HISTORY.getCode();
    }

    public ChatHistoryHolder newHolder() {
        // Inflating with a null parent leaves the root without parent layout params, so the holder
        // constructor sets them itself.
        View view = View.inflate(context, getLayoutId(), null);
        ChatHistoryHolder holder = new ChatHistoryHolder(view);
        return holder;
    }

    public void bindItem(ChatHistoryHolder holder, SearchResult2 item, int pos) {
        holder.bindData(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.contact_item_view;
    }

    public class ChatHistoryHolder extends BaseViewHolder {

        ImageView thumbView;  // "头像"
        TextView nameView;    // "弟弟"
        TextView detailView;  // "1条相关聊天记录"
        Context context;

        ChatHistoryHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            // The width fills the parent and the height is the common_64 dimension, truncated to
            // whole pixels by the int cast.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)context.getResources().getDimension(R.dimen.common_64));
            itemView.setLayoutParams(params);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            nameView = (TextView) itemView.findViewById(R.id.name);
            detailView = (TextView)itemView.findViewById(R.id.detail);
        }

        /**
         * data.target and data.messages must be non-null; a null list fails at msgList.size()
         * below.
         */
        void bindData(SearchResult2 data) {
            Session profile = data.target;
            List<ChatMessage> msgList = data.messages;
            // Session type 0 is looked up as a user in ChatContactCache, and type 1 as a group in
            // ContactManager2, both by sessionId.
            if (profile.sessionType == 0) {
                long userId = profile.sessionId;
                UserProfile userProfile = ChatContactCache.getInstance().getRecord(userId);
                nameView.setText(DisplayNameHelper.getDisplayName(userProfile));
                ImageLoadHelper.loadUser(requestManager, userProfile, thumbView);
            } else if (profile.sessionType == 1) {
                long gid = profile.sessionId;
                GroupInfo groupInfo = ContactManager2.getInstance().getById(gid);
                nameView.setText(GroupNameFormatter.getGroupName(groupInfo));
                ImageLoadHelper.loadGroup(requestManager, groupInfo, thumbView);
            }
            // The detail line is set visible on every bind, so it shows even if the view's
            // previous state hid it.
            detailView.setVisibility(View.VISIBLE);
            // The count placeholder is the number of matched messages, so a result with 3 messages
            // formats the string with 3.
            String details = context.getResources().getString(R.string.contact_search_cate_chat_history_related, msgList.size());
            detailView.setText(details);
        }
    }
}
