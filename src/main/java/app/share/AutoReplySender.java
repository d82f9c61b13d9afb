/*
 * Builds a text message that is already read and already sent, with the session id set to the
 * receiver, and hands it to the dispatch registry.
 */
package app.share;

import android.content.Context;

import com.blizchat.R;

public final class AutoReplySender {

    public static void sendAutoReply(Context context, long senderId, long receiverId, int stype) {
        ChatMessage message = new ChatMessage();
        message.setMessageId(IdWorker.getInstance().nextId())
                .setSenderId(senderId)
                .setReceiverId(receiverId)
                .setSessionId(receiverId)
                .setType(1)
                .setSessionType(stype)
                .setRawText(context.getString(R.string.secretary_debug_auto_respone))
                .setReadStatus(1)
                .setStatus(ChatMessage.MsgStatus.SUCCEED)
                .setSendTime(TimeUtils.now())
                .setSendType(0);
        // The record store is cleared of this message before it is dispatched.
        FileRecordManager.getInstance().remove(message);
        SingleHandlerRegistry.getInstance().dispatchPost(message);
    }
}
