/*
 * Reads and writes boolean flags in a chat message's extras; a null message reads as false and is
 * ignored on write.
 */
package app.share;

public class FolderFlagUtils {

    public static boolean isNewCreated(ChatMessage message) {
        if (message == null) {
            return false;
        }
        return message.getBooleanExtra("new_created", false);
    }

    public static void setNewCreated(ChatMessage message, boolean isNew) {
        if (message == null) {
            return;
        }
        message.putBooleanExtra("new_created", isNew);
    }

    public static boolean isForwardFolder(ChatMessage message) {
        if (message == null) {
            return false;
        }
        // Unlike new_created, this flag defaults to true when absent, but a null message still
        // gives false.
        return message.getBooleanExtra("forward_folder", true);
    }
}
