package app.share;

/**
 * final processor of a chat msg to send: stores its end status (succeeded or failed) and
 * dispatches it; a sent file or folder then starts its upload
 */
public class SendFinishProcessor extends ChainNode {

    @Override
    public void process(Message2 msg) {
        ChatMessage message = (ChatMessage) msg;

        if (Logger.debugEnabled)
            Logger.debug("mts.MsgSender.FinishProcessor", "post: msg = " + message.toString());

        // The msg must end as SUCCEED or FAILED.
        Preconditions.checkState(message.getStatus() == ChatMessage.MsgStatus.SUCCEED
                || message.getStatus() == ChatMessage.MsgStatus.FAILED);

        MsgStateUtil.updateStatus(message, 7);
        // The chat screen and the notices hear the end of a send, failed or not, as a cancel.
        PairHandlerRegistry.getInstance().dispatchCancel(message);
        SessionManager.getInstance().refreshSession(message.getSessionId());
        if (message.getStatus() == ChatMessage.MsgStatus.FAILED) {
            MessageHandlerRegistry.getInstance().dispatchCancel(message);
            Reporter.report(message, "sendFailed");
        } else {
            MessageHandlerRegistry.getInstance().dispatchRefresh(message);
            Reporter.report(message, null);
            // A sent file or folder is uploaded now; a receiver waiting for it hears when it is whole.
            if (message.isMediaType()) {
                TaskFacade.resume(message);
            }
        }
    }
}
