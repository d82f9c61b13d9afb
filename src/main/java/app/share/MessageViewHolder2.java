/*
 * Base holder for one chat message row. bind marks an unread message as read, loads the sender's
 * avatar, shows a nickname in type 1 sessions, shows a time label worked out from the previous
 * message's send time, and updates the send-status views. The row list must be handed over through
 * setMessages before bind, because the time label reads the neighbouring entry by adapter
 * position. Clicks on the avatar, the failed-status icon and the content, and long presses on the
 * message, are passed to the FavoriteActionListener given at construction, which may be null.
 */
package app.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.ProgressWheel;
import com.meldalia.uikit.widget.LineDivider;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

/**
 * Subclasses supply the content layout; the common views below are looked up by id in the
 * constructor, and any that the row layout lacks will be null.
 */
public abstract class MessageViewHolder2 extends BaseViewHolder {
    protected final RequestManager imageLoader;
    // common views
    public TextView timeView;
    public ImageView avatarView;
    public View contentView;
    public View messageView;
    /**
     * Starts empty and is replaced, not copied, by setMessages, so it shares the adapter's list.
     */
    protected List<ChatMessage> messages = new ArrayList<>();
    // divider views
    public LineDivider leftDivider;
    public LineDivider rightDivider;
    public TextView unreadView;
    // status views
    public View progressView;
    public ImageView statusView;
    public TextView nicknameView;
    /**
     * May be null; every callback checks for null before use.
     */
    public FavoriteActionListener listener;


    public MessageViewHolder2(View itemView, RequestManager imageLoader,
                              FavoriteActionListener actionListener) {
        super(itemView);
        this.imageLoader = imageLoader;
        timeView = (TextView) findView(R.id.msg_time);
        avatarView = (ImageView) findView(R.id.msg_avatar);
        contentView = findView(R.id.msg_content);
        messageView = findView(R.id.msg_view);
        leftDivider = (LineDivider) findView(R.id.left);
        rightDivider = (LineDivider) findView(R.id.right);
        unreadView = (TextView) findView(R.id.msg_unread);
        progressView = findView(R.id.progress);
        statusView = (ImageView) findView(R.id.msg_status);
        nicknameView = (TextView) findView(R.id.msg_nickname);
        listener = actionListener;

    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }

    public void bind(final ChatMessage message, int adapterPosition) {
        // The read flag is set on the model itself, and onStart fires only on this first
        // unread-to-read change, so rebinding a read message does not fire it again.
        if (!message.hasRead()) {
            message.setReadStatus(1);
            if (this.listener != null) {
                this.listener.onStart();
            }

        }

        // 1 and 0 are the platform's right-to-left and left-to-right layout directions, so
        // unfinished messages are laid out mirrored.
        itemView.setLayoutDirection(message.isUnfinished() ? 1 : 0);
        avatarView.setOnClickListener(v -> onAvatarClick(message));
        UserProfile senderInfo = ChatContactCache.getInstance().getRecord(message.getSenderId());
        // An unknown sender gets a placeholder profile whose display name is the numeric id, and
        // it is cached so later rows reuse it instead of creating their own.
        if (senderInfo == null) {
            senderInfo = new UserProfile();
            senderInfo.setIdentity(message.getSenderId(), String.valueOf(message.getSenderId()), "");
            ChatContactCache.getInstance().addRecordIfAbsent(senderInfo);
        }
        ImageLoadHelper.loadUser(imageLoader, senderInfo, avatarView);
        // Type 1 sessions that are not unfinished show a nickname, preferring the member's display
        // name and falling back to the profile's; getById must return a contact for the session id
        // here.
        if (message.getSessionType() == 1 && !message.isUnfinished()) {
            GroupMember memberInfo = ContactManager2.getInstance().getById(message.getSessionId()).getMember(message.getSenderId());
            nicknameView.setText(null == memberInfo ? DisplayNameHelper.getDisplayName(senderInfo) : memberInfo.getDisplayName());
            nicknameView.setVisibility(View.VISIBLE);
        } else {
            nicknameView.setVisibility(View.GONE);
        }
        // The first row compares with 0, so it always goes to the formatter with no previous time;
        // other rows read messages at adapterPosition - 1, which has to be in range of the shared
        // list.
        long previousTime = adapterPosition > 0 ? messages.get(adapterPosition - 1).getSendTime() : 0;
        String timeText = SizeFormatter.formatMessageTime(message.getSendTime(), previousTime);
        // An empty result from the formatter hides the time label, as when two messages are close
        // together.
        if (TextUtils.isEmpty(timeText)) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setText(timeText);
            timeView.setVisibility(View.VISIBLE);
        }
        updateStatus(message);
        messageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onMessageLongClick(v, message);
            }
        });
    }

    protected void updateDividers(ChatMessage message) {
        if (MessageStateHelper.isFirstUnread(message)) {
            leftDivider.setVisibility(View.VISIBLE);
            rightDivider.setVisibility(View.VISIBLE);
            unreadView.setVisibility(View.VISIBLE);
        } else {
            leftDivider.setVisibility(View.GONE);
            rightDivider.setVisibility(View.GONE);
            unreadView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新消息发送的状态
     *
     * @param message 消息记录—model
     */
    protected void updateStatus(final ChatMessage message) {
        // Only FAILED shows the status icon; a tap on it within 500 ms of the previous one is
        // ignored.
        if (ChatMessage.MsgStatus.FAILED == message.getStatus()) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setImageResource(R.drawable.chat_msg_failed_icon);
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtils.isFastClick(statusView, 500L)) {
                        return;
                    }
                    onStatusClick(message);
                }
            });

        } else {
            statusView.setVisibility(View.GONE);
        }
        // The spinner shows for any status other than FAILED or SUCCEED, so in-progress states
        // spin, and progressView has to be a ProgressWheel for the cast below.
        progressView.setVisibility(
                ChatMessage.MsgStatus.FAILED == message.getStatus()
                        || ChatMessage.MsgStatus.SUCCEED == message.getStatus() ? View.GONE : View.VISIBLE);
        if (progressView.getVisibility() == View.VISIBLE) {
            ((ProgressWheel) progressView).spin();
        }
    }

    protected void onAvatarClick(ChatMessage message) {
        if (this.listener != null) {
            // The second argument is true when the sender is the logged-in account.
            this.listener.onSyncResult(message.getSenderId(), message.getSenderId() == AccountManager.getInstance().getUid());
        }

    }

    /**
     * The listener gets the centre of the pressed view in screen coordinates, for example a view
     * at (100, 400) sized 200 by 80 reports (200, 440). Without a listener the press is not
     * consumed.
     */
    protected boolean onMessageLongClick(View view, ChatMessage message) {
        if (this.listener != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            this.listener.onItemProgress(message, location[0] + (view.getWidth() / 2),
                    location[1] + (view.getHeight() / 2));
            return true;
        }
        return false;
    }

    /**
     * Taps within 2000 ms are dropped; the status icon is hidden at once, while the index removal
     * and resume run on a posted task named after the message id.
     */
    protected void resend(final ChatMessage message) {
        if (ViewUtils.isFastClick(statusView, 2000L)) {
            return;
        }
        statusView.setVisibility(View.GONE);
        TaskRunner.post(new TaskRunner.NamedTask("start trans msg: " + message.getMessageId()) {
            @Override
            public void run() {
                FileRecordManager.getInstance().unindex(message);
                TaskFacade.resume(message);
            }
        });

    }

    protected void onContentClick(ChatMessage message) {
        if (this.listener != null) {
            this.listener.onItemShared(message);
        }

    }

    private void onStatusClick(ChatMessage message) {
        if (this.listener != null) {
            this.listener.onItemRemoved(message);
        }

    }

}
