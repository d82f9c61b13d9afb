/*
 * Restarts an interrupted chat message. A message that belongs to a post and is still pending is
 * sent again through the Post held in ItemStore; any other message goes to TransferTaskManager to
 * resume.
 */
package app.share;

public class TaskStarter {

    /**
     * 待发送的帖子消息重新提交发送，其余的交给 TransferTaskManager 恢复
     */
    public static void processIncoming(ChatMessage message) {
        if (message == null) return;

        if (message.getPostId() != 0 && message.isSendPending()) {
            Post inputMessage = ItemStore.getInstance().get(message.getPostId());
            UserProfile user = AccountManager.getInstance().getAccount();
            // The stored post is reassigned to the current account before it is re-sent.
            inputMessage.user = user;
            if(inputMessage.getMessage().getFileInfo()!= null){
                // The stored message's transfer task is copied onto the incoming message's file
                // info, so it is kept when the incoming message replaces the old one on the post.
                MediaItem2 mediaItem2 = inputMessage.getMessage().getFileInfo().getTransferTask();
                message.getFileInfo().setTransferTask(mediaItem2);
            }
            inputMessage.setMessage(message);

            MessageManager.getInstance().sendMessage(inputMessage);
        }else{
            TransferTaskManager.getInstance().resume(message);
        }
    }

}
