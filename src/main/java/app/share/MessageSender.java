package app.share;

import android.widget.Toast;

import com.blizchat.R;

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
     * Sends one file message for each picked media item and one folder message (type 6) for each
     * picked folder, with the files it holds.
     */
    public static void send(long chatId, long sessionId, int sessionType, List<MediaItem2> items) {
        for (Object item : items) {
            ChatMessage message = null;
            if (item instanceof MediaItem2) {
                message = createMessage(AccountManager.getInstance().getUid(), chatId,
                        (MediaItem2) item, sessionType);
            } else if (item instanceof BaseItem) {
                message = createFolderMessage(chatId, (BaseItem) item, sessionType);
            }
            if (message != null) {
                message.setSessionId(sessionId);
                MessageManager.getInstance().sendMessage(message);
            }
        }
    }

    /**
     * A folder message with the folder's files, or null (with a toast) when it holds none.
     */
    private static ChatMessage createFolderMessage(long receiverId, BaseItem folder, int sessionType) {
        if (!folder.isLoaded()) {
            try {
                DataRepository.getInstance().getContentLoader().load(folder);
            } catch (LoadException ignore) {
                return null;
            }
        }
        List<MediaItem2> files = folder.getItems();
        if (files.isEmpty()) {
            ToastUtils.show(R.string.post_empty_files, Toast.LENGTH_SHORT);
            return null;
        }
        return new ChatMessage()
                .initBasic(AccountManager.getInstance().getUid(), receiverId, receiverId, sessionType)
                .setFolderContent(FileInfoFactory.buildCollection(files, files.get(0),
                        folder.getName(), folder.getMediaType()));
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
