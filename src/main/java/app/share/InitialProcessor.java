package app.share;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * first processor of a chat msg to send: stores it as preparing, prepares its attachment(s)
 * (md5, thumb) and passes it to the next processor when prepared, else cancels it.
 * A post handed to the send bus is resumed through the post bus, whose processors skip the steps
 * the post has already passed.
 */
public class InitialProcessor extends ChainNode {

    private static int maxRetries = 3;

    private ConcurrentHashMap<ChatMessage, AtomicInteger> retryCounts = new ConcurrentHashMap<>();

    @Override
    public void process(Message2 msg) {
        if (msg instanceof Post) {
            PostBus.getInstance().post(msg);
            return;
        }
        ChatMessage message = (ChatMessage) msg;

        // With no signed-in account the msg is dropped without being stored or passed on.
        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }

        message.setStatus(ChatMessage.MsgStatus.PREPARING);
        MsgStateUtil.updateStatus(message, 5);
        SessionManager.getInstance().onMessageAdded(message);
        MessageHandlerRegistry.getInstance().dispatchPost(message);
        PairHandlerRegistry.getInstance().dispatchPost(message);

        // Text and other non-media msgs have nothing to prepare.
        if (!message.isMediaType()) {
            message.setStatus(ChatMessage.MsgStatus.PREPARED);
            getNext().process(message);
            return;
        }

        // Hashing the local files is slow, so preparation runs on the secondary pool.
        ThreadPools.getSecondaryPool().submit(() -> startPrepare(message));
    }

    private void startPrepare(ChatMessage message) {
        retryCounts.put(message, new AtomicInteger(0));
        prepare(message);
    }

    private void prepare(ChatMessage message) {
        if (Logger.debugEnabled)
            Logger.debug("mts.MsgSender.InitialProcessor", "prepare all atch(s) of msg: " + message.toString());
        boolean succ = MsgAttachmentPreparer.prepareMsgAttachments(message);
        onPrepared(message, succ);
    }

    private void onPrepared(ChatMessage message, boolean succ) {
        if (!succ && retryCounts.get(message).incrementAndGet() <= maxRetries) {
            if (Logger.debugEnabled)
                Logger.debug("mts.MsgSender.InitialProcessor", "Msg prepare failed, retry time :" + retryCounts.get(message).get());
            prepare(message);
            return;
        }
        retryCounts.remove(message);
        message.setStatus(succ ? ChatMessage.MsgStatus.PREPARED : ChatMessage.MsgStatus.FAILED);
        MsgStateUtil.updateStatus(message, 6);

        if (!succ) {
            MessageHandlerRegistry.getInstance().dispatchCancel(message);
            PairHandlerRegistry.getInstance().dispatchCancel(message);
            Reporter.report(message, "prepareFailed");
        } else {
            getNext().process(message);
        }
    }
}
