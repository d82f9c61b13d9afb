package app.share;

public class TaskStarter {

    /**
     * 待发送的帖子消息重新提交发送，其余的交给 TaskPauser 恢复
     */
    public static void processIncoming(ChatMessage message) {
        if (message == null) return;

        // Only pending sends tied to a post are resent, and ItemStore must hold that post.
        if (message.getPostId() != 0 && message.isSendPending()) {
            ChatMessage2 inputMessage = ItemStore.getInstance().get(message.getPostId());
            UserInfo user = AccountManager.getInstance().getAccount();
            inputMessage.user = user;
            // The media item is copied over before setMessage replaces the stored message, so the
            // resend keeps it. When this branch runs, the incoming message must have file info.
            if(inputMessage.getMessage().getFileInfo()!= null){
                MediaItem2 mediaItem2 = inputMessage.getMessage().getFileInfo().getMediaItem();
                message.getFileInfo().setMediaItem(mediaItem2);
            }
            inputMessage.setMessage(message);

            ChatManager chatManager = ChatManager.getInstance();
            chatManager.sendMessage(inputMessage);
        }else{
            TaskPauser.resume(message);
        }
    }

}
