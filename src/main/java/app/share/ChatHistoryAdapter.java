/*
 * Shows the rows of one conversation's chat-history search: a header row naming the group or
 * person, then one row per matching message with its sender, its text with the keyword
 * highlighted, and its send time. convert casts each holder and item and hands them to
 * bindViewHolder, which fills the row through ChatHistoryViewHolder.bind and sets a click that
 * reports the item to the OnHistoryClickListener. The keyword and listener are plain fields read
 * at bind or click time, so setKeyword and setListener affect rows bound or clicked after the
 * call.
 */
package app.share;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;
import com.bumptech.glide.RequestManager;

public class ChatHistoryAdapter extends BaseRecyclerAdapter {

    private RequestManager imageLoader;
    private String keyword;

    public ChatHistoryAdapter(List<SearchResult2> items, RequestManager imageLoader) {
        super(R.layout.chat_history_list_item, items);
        this.imageLoader = imageLoader;
    }

    /**
     * The casts require every holder to come from createViewHolder and every list item to be a
     * SearchResult2; anything else throws ClassCastException here.
     */
    @Override
    protected void convert(BaseViewHolder holder, Object data) {
        bindViewHolder((ChatHistoryViewHolder) holder, (SearchResult2) data);
    }

    protected ChatHistoryViewHolder createViewHolder(View view) {
        return new ChatHistoryViewHolder(view);
    }

    protected void bindViewHolder(ChatHistoryViewHolder holder, final SearchResult2 item) {
        holder.bind(item);
        // A fresh listener is set on each bind, so a recycled row view reports the item it
        // currently shows; the listener field itself is read when the click happens, not captured
        // here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(item);
            }
        });
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private OnHistoryClickListener listener;

    public void setListener(OnHistoryClickListener listener){
        this.listener = listener;
    }

    public class ChatHistoryViewHolder extends BaseViewHolder {
        Context context;
        ImageView thumbView;
        TextView nameView;
        TextView detailView;
        TextView dateView;
        View contactInfoView;
        FrameLayout contactInfoHeader;
        TextView contentHeaderText;

        public ChatHistoryViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            // Fixes the row to full width and the common_64 dimension, which getDimension gives as
            // float pixels and the cast truncates to a whole number.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.common_64)));
            thumbView = itemView.findViewById(R.id.thumb);
            nameView = itemView.findViewById(R.id.name);
            detailView = itemView.findViewById(R.id.detail);
            dateView = itemView.findViewById(R.id.date);
            contactInfoView = itemView.findViewById(R.id.contact_info);
            contactInfoHeader = itemView.findViewById(R.id.contact_info_header);
            contentHeaderText = itemView.findViewById(R.id.content_header_text);
        }

        void bind(SearchResult2 item) {
            // The empty GroupInfo is only a placeholder: it is replaced from ContactManager2 when
            // sessionType is 1, the group case, and is read only on the group branches below.
            GroupInfo groupInfo = new GroupInfo();
            if (item.target.sessionType == 1) {
                long groupId = item.target.sessionId;
                groupInfo = ContactManager2.getInstance().getById(groupId);
            }
            // Header rows show the header frame and hide the contact block with INVISIBLE, which
            // keeps its space in the fixed-height row; message rows swap the two.
            if (item.type == SearchResult2.SearchResultType.CATEGORY_TITLE) {
                contactInfoHeader.setVisibility(View.VISIBLE);
                contactInfoView.setVisibility(View.INVISIBLE);
                if (item.target.sessionType == 1) {
                    ImageLoadHelper.loadGroup(imageLoader, groupInfo, thumbView);
                    // The header text is the chat-history string resource followed by the group
                    // name in double quotes.
                    contentHeaderText.setText(context.getResources().getString(R.string.contact_search_cate_chat_history_list) + "\"" + GroupNameFormatter.getGroupName(groupInfo) + "\"");
                } else {
                    ImageLoadHelper.loadUser(imageLoader, item.contact, thumbView);
                    contentHeaderText.setText(context.getResources().getString(R.string.contact_search_cate_chat_history_list) + "\"" + DisplayNameHelper.getDisplayName(item.contact) + "\"");
                }
            } else {
                contactInfoHeader.setVisibility(View.INVISIBLE);
                contactInfoView.setVisibility(View.VISIBLE);
                if (item.target.sessionType == 1) {
                    ImageLoadHelper.loadGroup(imageLoader, groupInfo, thumbView);
                    nameView.setText(GroupNameFormatter.getGroupName(groupInfo));
                } else {
                    // For one-to-one sessions the name and avatar come from the message's sender
                    // looked up in ChatContactCache, not from item.contact, so each row shows
                    // whoever sent that message.
                    long senderId = item.message.getSenderId();
                    UserProfile userInfo = ChatContactCache.getInstance().getRecord(senderId);
                    ImageLoadHelper.loadUser(imageLoader, userInfo, thumbView);
                    nameView.setText(DisplayNameHelper.getDisplayName(userInfo));
                }
                // Highlights the adapter-wide keyword, not item.keyword, in the common green
                // colour within the message text.
                SpannableStringBuilder spannable = HighlightHelper.buildHighlight(item.message.getText(), keyword, context.getResources().getColor(R.color.common_base_color_green));
                detailView.setText(spannable);
                long date = item.message.getSendTime();
                dateView.setText(SizeFormatter.formatDate(date));
            }
        }
    }

    public interface OnHistoryClickListener {
        void onClick(SearchResult2 item);
    }

}
