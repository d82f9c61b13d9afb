/*
 * Renders chat messages as a banner card whose title, description, button text and cover come from
 * parsing the message text with BannerInfo; each part is shown only when non-empty. Binding first
 * notifies the MessageActionListener with the tag official_message, then toggles the first-unread
 * divider, then sets a time label computed against the previous item, and finally fills the card.
 * The RequestManager loads the cover, and button and card clicks are forwarded to the
 * MessageActionListener.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.uikit.widget.LineDivider;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class OfficialMsgProvider extends AbstractItemBinder<ChatMessage, OfficialMsgProvider.OfficialMsgHolder> {
    /**
     * Despite the field name, this is the Glide RequestManager used to load the cover image.
     */
    protected RequestManager listener;
    public MessageActionListener listener2;

    public OfficialMsgProvider(RequestManager listener, MessageActionListener listener2) {
        this.listener = listener;
        this.listener2 = listener2;
    }

    @Override
    public OfficialMsgHolder createHolder() {
        return createHolderView();
    }

    @Override
    public void bindHolder(OfficialMsgHolder holder, ChatMessage message, int position) {
        holder.bind(message, position);
    }

    /**
     * Left empty; all binding happens in bindHolder through the holder's bind.
     */
    @Override
    public void bindData(OfficialMsgHolder holder, ChatMessage message, int position) {

    }


    public OfficialMsgHolder createHolderView() {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new OfficialMsgHolder(view);
    }

    @Override
    public int getViewType() {
        return 9;
    }

    /**
     * Only messages whose BannerInfo has a non-empty jump URL reach the listener, through
     * onMessageResend. Null items and items without a URL are ignored.
     */
    public void onClick(OfficialMsgHolder holder, ChatMessage item, int position) {
        if (item == null) {
            return;
        }
        BannerInfo info = new BannerInfo(item.getText());
        if (TextUtils.isEmpty(info.getJumpUrl())) {
            return;
        }
        listener2.onMessageResend(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_msg_holder_official_msg;
    }

    public class OfficialMsgHolder extends BaseViewHolder {
        public TextView timeText;
        public View contentView;
        public LineDivider leftDivider;
        public LineDivider rightDivider;
        public TextView unreadText;

        public ImageView coverImage;
        public TextView titleText;
        public TextView descText;
        public TextView buttonText;
        public View bottomView;
        public OfficialMsgHolder(View v) {
            super(v);
            timeText = (TextView) findViewById(R.id.msg_time);
            contentView = findViewById(R.id.content);
            leftDivider = (LineDivider) findViewById(R.id.left);
            rightDivider = (LineDivider) findViewById(R.id.right);
            unreadText = (TextView) findViewById(R.id.msg_unread);
            coverImage = (ImageView) findViewById(R.id.cover);
            titleText = (TextView) findViewById(R.id.title);
            descText = (TextView) findViewById(R.id.desc);
            buttonText = (TextView) findViewById(R.id.btn);
            bottomView = findViewById(R.id.bottom);
        }

        public void bind(ChatMessage message, int position) {
            // The listener is notified on every bind, including rebinds of a recycled row, before
            // any view is touched.
            listener2.onMessageAction(message,"official_message");
            bindDividers(message);
            bindTime(message, position);
            bindContent(message);
        }

        private void bindContent(ChatMessage message) {
            BannerInfo info = new BannerInfo(message.getText());
            if (!TextUtils.isEmpty(info.getTitle())) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(info.getTitle());
            } else {
                titleText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.getDescription())) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(info.getDescription());
            } else {
                descText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.getBtnText1())) {
                buttonText.setVisibility(View.VISIBLE);
                buttonText.setText(info.getBtnText1());
            } else {
                buttonText.setVisibility(View.GONE);
            }
            // The click handler is attached even when the button is hidden, and it forwards to
            // onMessageDelete.
            buttonText.setOnClickListener(v -> onButtonClick(message,v));

            if (!TextUtils.isEmpty(info.getCoverUrl())) {
                coverImage.setVisibility(View.VISIBLE);
                // The cover loads through the provider's RequestManager, with the default icon as
                // placeholder and no transformation.
                ImageLoadHelper.loadUrl(OfficialMsgProvider.this.listener, info.getCoverUrl(), coverImage, R.drawable.common_photo_default_icon, Priority.NORMAL, null);
            } else {
                coverImage.setVisibility(View.GONE);
            }
            // The cover is left out of this test, so a card with only a cover hides the bottom
            // area.
            if (!TextUtils.isEmpty(info.getTitle()) || !TextUtils.isEmpty(info.getDescription()) || !TextUtils.isEmpty(info.getBtnText1())) {
                bottomView.setVisibility(View.VISIBLE);
            } else {
                bottomView.setVisibility(View.GONE);
            }

        }

        private void onButtonClick(ChatMessage message,View v) {
            listener2.onMessageDelete(message);
        }

        private void bindTime(ChatMessage message, int position) {
            long time = 0;
            // The first row compares against 0; later rows compare against the previous item's
            // send time. An empty formatted result hides the label.
            if (position > 0) {
                time = OfficialMsgProvider.this.items.get(position - 1).getSendTime();
            }
            String text = SizeFormatter.formatMessageTime(message.getSendTime(), time);
            if (TextUtils.isEmpty(text)) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setText(text);
                timeText.setVisibility(View.VISIBLE);
            }
        }

        private void bindDividers(ChatMessage message) {
            // The divider pair and the unread label appear together only on the message
            // MessageStateHelper marks as first unread.
            if (MessageStateHelper.isFirstUnread(message)) {
                leftDivider.setVisibility(View.VISIBLE);
                rightDivider.setVisibility(View.VISIBLE);
                unreadText.setVisibility(View.VISIBLE);
            } else {
                leftDivider.setVisibility(View.GONE);
                rightDivider.setVisibility(View.GONE);
                unreadText.setVisibility(View.GONE);
            }
        }
    }
}
