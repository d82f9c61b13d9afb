/*
 * Casts each message to ChatMessage, logs it when debug logging is on, and dispatches it through
 * the single-handler registry without calling a next node.
 */
package app.share;

/**
 * notify receivers with received message
 */
public class NotifyReceiverProcessor extends ChainNode {

    @Override
    public void process(Message2 msg) {

        ChatMessage post = (ChatMessage)msg;

        if (Logger.debugEnabled)
            Logger.debug("mts.FinalNotifyReceiverMsgProcessor", "post: msg = " + post.toString());

        SingleHandlerRegistry.getInstance().dispatchPost(post);
    }
}
