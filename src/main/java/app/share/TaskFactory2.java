/*
 * Builds chat messages between the current user and another profile: a file message, a
 * stranger-friend notice and a friend-accept notice. Each message gets a fresh id from IdWorker, a
 * succeeded status, an unread read status and the given send time. Its text comes from a cached
 * record or from a string resource.
 */
package app.share;

import android.text.TextUtils;

import com.blizchat.R;

public class TaskFactory2 {


    public static ChatMessage createFileTask(long sid, UserProfile from) {
        RecordRef info = ContentCache.getInstance().get(from.uuid);
        // Returns null when the sender has no cached record or the record's label is empty, so
        // callers must check for null.
        if (info == null || TextUtils.isEmpty(info.getLabel())) {
            return null;
        }
        ChatMessage msg = new ChatMessage();
        msg.setMessageId(IdWorker.getInstance().nextIdWithTag(0))
                .setSenderId(from.uuid)
                .setReceiverId(AccountManager.getInstance().getUid())
                .setSessionId(from.uuid)
                .setType(1)
                .setReadStatus(0)
                .setStatus(ChatMessage.MsgStatus.SUCCEED)
                .setSendTime(sid)
                .setRawText(info.getLabel())
                .setSendType(1);

        return msg;
    }


    public static ChatMessage createStrangerFriendTask(long sid, long senderId, UserProfile from) {
        ChatMessage msg = new ChatMessage();
        // Unlike the other two, this message goes from senderId to the profile, with type 11 and
        // send type 2. Its text is the resource formatted with the profile's display name.
        msg.setMessageId(IdWorker.getInstance().nextIdWithTag(0))
                .setSenderId(senderId)
                .setReceiverId(from.uuid)
                .setSessionId(from.uuid)
                .setType(11)
                .setReadStatus(0)
                .setStatus(ChatMessage.MsgStatus.SUCCEED)
                .setSendTime(sid)
                .setSendType(2);

        String contnet = AppContext.getInstance().getResources().getString(R.string.chat_add_strange_friend, from.getDisplayName());
        msg.setRawText(contnet);

        return msg;
    }

    public static ChatMessage createFriendAcceptTask(long sid, UserProfile from) {
        ChatMessage msg = new ChatMessage();
        msg.setMessageId(IdWorker.getInstance().nextIdWithTag(0))
                .setSenderId(from.uuid)
                .setReceiverId(AccountManager.getInstance().getUid())
                .setSessionId(from.uuid)
                .setType(1)
                .setReadStatus(0)
                .setStatus(ChatMessage.MsgStatus.SUCCEED)
                .setSendTime(sid)
                .setSendType(1);

        String contnet = AppContext.getInstance().getResources().getString(R.string.chat_accepted_add_friend_request);
        msg.setRawText(contnet);

        return msg;
    }

}
