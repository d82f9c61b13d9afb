/*
 * Binds a group notice row: the message text rendered as HTML, and a time header shown only when
 * SizeFormatter returns a non-empty time for this message's send time compared with the previous
 * item's send time.
 */
package app.share;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;

public class GroupNoticeProvider
        extends ItemBinder
{
    @Override
    public void bindHolder(BaseViewHolder holder, Object data, int position) {
        bindNotice((GroupNoticeViewHolder) holder, (ChatMessage) data, position);
    }

    public void bindNotice(GroupNoticeViewHolder holder, ChatMessage msg, int pos) {
        // Null or empty text becomes "" so that Html.fromHtml always gets a string.
        String text = TextUtils.isEmpty(msg.getText()) ? "" : msg.getText();
        holder.contentView.setText(Html.fromHtml(text));

        // The first row passes 0 as the previous time; other rows use the send time of the item
        // just above.
        long preSendTime = pos > 0 ? items.get(pos - 1).getSendTime() : 0;
        String chatTime = SizeFormatter.formatMessageTime(msg.getSendTime(), preSendTime);
        // An empty formatted time hides the header, and any other value is shown.
        if (TextUtils.isEmpty(chatTime)) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setText(chatTime);
            holder.timeView.setVisibility(View.VISIBLE);
        }
    }

    public GroupNoticeViewHolder createHolder() {
        // View.inflate with a null root drops the XML root params, so the holder's constructor
        // sets full-width, content-height params itself.
        GroupNoticeViewHolder groupNoticeViewHolder = new GroupNoticeViewHolder(View.inflate(context, getLayoutId(), null));
        return groupNoticeViewHolder;
    }

    @Override
    public int getViewType() {
        // Row type 7 keeps notices apart from the file (4) and folder (5) rows.
        return 7;
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_group_notice_item;
    }

    public class GroupNoticeViewHolder
            extends BaseViewHolder
    {
        public TextView contentView;
        public TextView timeView;

        public GroupNoticeViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentView = (TextView) findView(R.id.msg_text);
            timeView = (TextView) findView(R.id.msg_time);
        }
    }
}
