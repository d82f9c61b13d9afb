/*
 * Renders chat notice rows in the message list. For a message of type 11 the row shows the message
 * text parsed as HTML. Any other type gets a fixed notice followed by an invite phrase: tapping
 * the phrase passes the message to the listener, and each such bind also reports an
 * "invite_notice" action. Every row then shows a time header worked out from its own send time and
 * the send time of the item just before it in the shared items list.
 */
package app.share;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;

/**
 * 对方是精简版时 通知的 Delegate
 */
public class NotShareNoticeDelegate extends ItemBinder {
    /**
     * Receives the invite tap and the "invite_notice" report. It is called without a null check,
     * so it must be set before any non-type-11 row is bound.
     */
    public MessageActionListener messageActionListener;
    @Override
    public void bindHolder(BaseViewHolder holder, Object data, int position) {
        // The adapter must pair this binder only with holders from createHolder and with
        // ChatMessage data, or these casts throw.
        bindNotice((NoticeHolder)holder,(ChatMessage)data,position);
    }

    @Override
    public  BaseViewHolder createHolder(){
        return newHolder();
    }

    public void bindNotice(final NoticeHolder holder, final ChatMessage message, int position){
        // Type 11 rows show the stored HTML as styled text, register no clickable span and send
        // nothing to the listener.
        if (message.getType() == 11){
            holder.contentView.setText(Html.fromHtml(message.getText()));
        }else {
            SpannableStringBuilder start = new SpannableStringBuilder(holder.itemView.getContext().getString(R.string.chat_send_not_share_lite_user));
            SpannableStringBuilder builder = new SpannableStringBuilder(holder.itemView.getContext().getString(R.string.chat_send_not_share_lite_user_invite));
            // The clickable span covers the whole invite phrase, from 0 to builder.length(), so
            // only that part reacts to taps and the leading notice text does not.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    messageActionListener.onMessageClick(message);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Calling super first keeps the default link paint, and the two lines after it
                    // override only the colour and remove the underline.
                    super.updateDrawState(ds);
                    ds.setColor(holder.itemView.getResources().getColor(R.color.color_2F9CF6));
                    ds.setUnderlineText(false);
                }
            }, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Appending to start mutates it, and the space keeps the notice and the invite phrase
            // apart.
            holder.contentView.setText(start.append(" ").append(builder));
            // Without LinkMovementMethod the TextView does not send taps to the ClickableSpan, and
            // the invite phrase would do nothing.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

            // This runs on every bind, so a row that scrolls back into view reports the notice
            // again.
            messageActionListener.onMessageAction(message, "invite_notice");
        }
        // The first row compares against 0. Row 3, for example, passes items[2]'s send time, and
        // an empty result from formatMessageTime hides the header.
        long lastSendTime = 0;
        if (position>0){
            final ChatMessage lastMessage = items.get(position-1);
            lastSendTime = lastMessage.getSendTime();
        }
        String showTime = SizeFormatter.formatMessageTime(message.getSendTime(), lastSendTime);
        if (TextUtils.isEmpty(showTime)){
            holder.timeView.setVisibility(View.GONE);
        }else {
            holder.timeView.setText(showTime);
            holder.timeView.setVisibility(View.VISIBLE);
        }
    }

    public NotShareNoticeDelegate(MessageActionListener messageActionListener) {
        this.messageActionListener = messageActionListener;
    }

    public NoticeHolder newHolder() {
        // The layout is inflated without a parent, so the holder sets its own full-width,
        // wrap-height layout params.
        return new NoticeHolder(View.inflate(context, getLayoutId(), null));
    }

    @Override
    public int getViewType() {
        // This value is distinct from the types returned by the other delegates here (1 and 90 to
        // 96).
        return 8;
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_user_notice_item;
    }


    public class NoticeHolder extends BaseViewHolder {
        public TextView timeView;
        public TextView contentView;

        public NoticeHolder(View itemView) {
            super(itemView);
            // Inflating with a null root drops the XML root's layout params, so width and height
            // are set explicitly here.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            timeView = (TextView) findView(R.id.msg_time);
            contentView = (TextView) findView(R.id.msg_text);
        }
    }
}
