package app.share;

import java.util.List;

/**
 * Builds chat messages from the current user and hands them to MessageManager.sendMessage, which
 * takes them through the send chain.
 */
public final class MessageSender {

    private MessageSender() {
    }

    /**
     * Sends text to the chat partner chatId in the session sessionId.
     */
    public static void send(long chatId, long sessionId, int sessionType, String text) {
        ChatMessage message = new ChatMessage()
                .initBasic(AccountManager.getInstance().getUid(), chatId, sessionId, sessionType)
                .setText(text);
        MessageManager.getInstance().sendMessage(message);
    }

    /**
     * Sends one file message for each picked media item; other entries are skipped.
     */
    public static void send(long chatId, long sessionId, int sessionType, List<MediaItem2> items) {
        for (Object item : items) {
            if (item instanceof MediaItem2) {
                ChatMessage message = createMessage(AccountManager.getInstance().getUid(), chatId,
                        (MediaItem2) item, sessionType);
                message.setSessionId(sessionId);
                MessageManager.getInstance().sendMessage(message);
            }
        }
    }

    /**
     * A file message for the item, from senderId to receiverId in the receiver's session. The
     * message type follows the media type: photo 2, music 3, video 4, anything else 5.
     */
    public static ChatMessage createMessage(long senderId, long receiverId, MediaItem2 item, int sessionType) {
        FileEntry entry = FileInfoFactory.getMediaInfo(item);
        MediaType mediaType = FileInfoFactory.getContentType(item);
        int type = mediaType == MediaType.PHOTO ? 2
                : mediaType == MediaType.MUSIC ? 3
                : mediaType == MediaType.VIDEO ? 4 : 5;
        return new ChatMessage()
                .initBasic(senderId, receiverId, receiverId, sessionType)
                .setFileContentTyped(type, entry);
    }
}
