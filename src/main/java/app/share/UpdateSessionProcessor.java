package app.share;

/**
 * makes a received msg the last one of its session, then passes it to the next processor; a msg
 * already stored (a notice pushed again) leaves its session as it is, as SuccessProcessor then
 * drops it; a local msg its sender has already added (FollowButton's tip) counts once
 * (SessionManager.onMessageAdded)
 */
public class UpdateSessionProcessor extends ChainNode {

    @Override
    public void process(Message2 msg) {
        ChatMessage message = (ChatMessage) msg;

        if (Logger.debugEnabled)
            Logger.debug("mts.MsgReceiver.UpdateSessionProcessor", "post: msg = " + message.toString());

        if (!FileRecordManager.getInstance().exists(message.getMessageId(), message.getSessionType())) {
            SessionManager.getInstance().onMessageAdded(message);
        }
        getNext().process(message);
    }
}
