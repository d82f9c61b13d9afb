package app.share;

/**
 * makes a received msg the last one of its session, then passes it to the next processor; a msg
 * already stored (a notice pushed again) leaves its session as it is, as SuccessProcessor then
 * drops it, and so does a local msg its sender has already added to its session (FollowButton's
 * tip), so that each msg counts once
 */
public class UpdateSessionProcessor extends ChainNode {

    @Override
    public void process(Message2 msg) {
        ChatMessage message = (ChatMessage) msg;

        if (Logger.debugEnabled)
            Logger.debug("mts.MsgReceiver.UpdateSessionProcessor", "post: msg = " + message.toString());

        Session session = SessionManager.getInstance().getSession(message.getSessionId());
        boolean added = session != null && message.equals(session.getTask());
        if (!added && !FileRecordManager.getInstance().exists(message.getMessageId(), message.getSessionType())) {
            SessionManager.getInstance().onMessageAdded(message);
        }
        getNext().process(message);
    }
}
