package app.share;

import java.util.List;

/**
 * What the user does on a transfer row of a chat or share list: view, delete, retry, forward or
 * cancel one entry or message, retry or cancel a whole group, or open a row's media.
 */
public interface ChatAction {

    enum ChatActionType {
        VIEW, DELETE, RETRY, FORWARD, CANCEL
    }

    enum ItemAction {
        RETRY, CANCEL, APP_ALL_INSTALL
    }

    void onAction(ChatActionType type, ChatEntry entry);

    /**
     * x and y: where on screen the action was asked for (a menu anchors there).
     */
    void onMessageAction(ChatActionType type, ChatMessage message, int x, int y);

    void onItemAction(ItemAction action, List<TransferItem> items);

    void onMediaList(List<MediaItem2> items, int index);
}
