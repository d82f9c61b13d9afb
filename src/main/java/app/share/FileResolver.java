package app.share;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Turns a saved favourite (one file, or a whole folder) back into the chat message that the
 * message screens open, and opens it.
 */
public class FileResolver {

    /**
     * A message carrying the favourite's file under its content type; null without a file.
     */
    public static ChatMessage createTaskFromMessage(CollectionItem item) {
        if (item == null || item.fileInfo == null) {
            return null;
        }
        return new ChatMessage()
                .setFileContentTyped(item.contentType, item.fileInfo)
                .setSenderId(item.getSenderId())
                .setSendTime(item.getTimeStamp())
                .setStatus(ChatMessage.MsgStatus.SUCCEED);
    }

    /**
     * A message carrying the favourite's file under its type; null without a file.
     */
    public static ChatMessage createTaskFromMessage(FavoriteEntry entry) {
        if (entry == null || entry.fileInfo == null) {
            return null;
        }
        return new ChatMessage()
                .setFileContentTyped(entry.type, entry.fileInfo)
                .setSendTime(entry.createTime)
                .setStatus(ChatMessage.MsgStatus.SUCCEED);
    }

    /**
     * A folder message (type 6) holding the saved folder's files.
     */
    public static ChatMessage createTaskFromResource(FolderItem folder) {
        if (folder == null) {
            return null;
        }
        FolderInfo folderInfo = new FolderInfo()
                .setCollectionId(folder.folderId)
                .setName(folder.getName())
                .setThumbUrl(folder.coverUrl)
                .addItems(folder.files)
                .setItemCount(folder.fileCount);
        return new ChatMessage()
                .setFolderContent(folderInfo)
                .setSenderId(folder.getSenderId())
                .setSendTime(folder.getTimeStamp())
                .setStatus(ChatMessage.MsgStatus.SUCCEED);
    }

    /**
     * Opens a saved single favourite: its post when it came from one, else the file itself.
     */
    public static void handleMessageAction(Context context, FragmentManager fragmentManager, CollectionItem item) {
        if (item == null) {
            return;
        }
        open(context, item.post, createTaskFromMessage(item));
    }

    public static void handleMessageAction(Context context, FragmentManager fragmentManager, FavoriteEntry entry) {
        if (entry == null) {
            return;
        }
        open(context, entry.messageItem, createTaskFromMessage(entry));
    }

    private static void open(Context context, Post post, ChatMessage message) {
        if (post != null && post.getMessage() != null) {
            PageRouterHolder.getRouter().openMemberSettingsPage(context, post);
        } else if (message != null) {
            PageRouterHolder.getRouter().openGroupProfilePage(context, message);
        }
    }
}
