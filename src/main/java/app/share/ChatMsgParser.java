/*
 * Turns a decoded chat event into a ChatMessage. parse checks the op code and decodes the payload
 * as a Sender, then buildMessage fills the message from the key's ids and the sender's content. A
 * payload that fails to decode yields null.
 */
package app.share;

public final class ChatMsgParser {
    private static String TAG = "ChatMsgParser";

    public static ChatMessage parse(RequestKey requestKey, boolean normalFlag) {
        // Only op codes 6000 and 6001 pass this check, and both take the same path below.
        Preconditions.checkTrue(requestKey.opCode == 6000 || requestKey.opCode == 6001);
        switch (requestKey.opCode) {
            case 6000: {
                Sender sender = ProtoParser.parseEventInto(new Sender(), requestKey.payload);
                if (sender == null) {
                    return null;
                }
                return ChatMsgParser.buildMessage(normalFlag, requestKey.sessionId, requestKey.senderId, sender.receiverId, requestKey.msgId, sender);
            }
            case 6001: {
                Sender sender = ProtoParser.parseEventInto(new Sender(), requestKey.payload);
                if (sender == null) {
                    return null;
                }
                return ChatMsgParser.buildMessage(normalFlag, requestKey.sessionId, requestKey.senderId, sender.receiverId, requestKey.msgId, sender);
            }
        }
        return null;
    }

    private static ChatMessage buildMessage(boolean normalFlag, long sessionId, long senderUid, long listenerUid, long sendTime, Sender sender) {
        ChatMessage chatMessage = new ChatMessage();
        // The key's msgId arrives here as sendTime, and the message id is one more, so msgId 1000
        // becomes 1001.
        long messageId = sendTime + 1L;
        // normalFlag picks three things together: the flag composed into the session id, the owner
        // (the listener when true, the sender when false), and session type 1 or 0.
        long chatSessionId = IdWorker.composeId(sessionId, normalFlag ? 1 : 0);
        long ownerUuid = normalFlag ? listenerUid : senderUid;
        chatMessage.setAllFields(sender.type, chatSessionId, messageId, senderUid, listenerUid, ownerUuid, sender.postId).setStatusAndRead(chatMessage.getStatus(), 0, 1).setSessionType(normalFlag ? 1 : 0);
        // Types 0, 1 and 12 keep the text, types 2 to 5 become a file entry, and type 6 becomes a
        // folder. Any other type gets no content.
        switch (sender.type) {
            case 0: {
                chatMessage.setRawText(sender.text);
                break;
            }
            case 1: {
                chatMessage.setRawText(sender.text);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
                chatMessage.setFileInfo(Converter.toDownloadTask(sender.file, sender.type, ""));
                break;
            }
            case 6: {
                chatMessage.setFolderInfo(Converter.toCollection(sender.folder));
                break;
            }
            case 12: {
                chatMessage.setRawText(sender.text);
            }
            default: {
                break;
            }
        }
        return chatMessage;
    }
}
