/*
 * Passes received messages along a five-node chain: root, attachment checker, session update,
 * success, notify receiver. wireChain links the nodes with setNext. post hands the message to the
 * root, which forwards it by post to the next node, and the default post there calls process.
 */
package app.share;

public final class ReceiveBus implements MessageSink {
    private static ReceiveBus instance;
    private ChainNode root;
    private ChainNode attachmentChecker;
    private ChainNode updateSession;
    private ChainNode success;
    private ChainNode notifyReceiver;

    // 私有构造函数
    private ReceiveBus() {
        root = new RootNode();
        attachmentChecker = new AttachmentChecker();
        updateSession = new UpdateSessionProcessor();
        success = new SuccessProcessor();
        notifyReceiver = new NotifyReceiverProcessor();
    }

    // 使用当前类名作为锁
    public static ReceiveBus getInstance() {
        if (instance == null) {
            instance = new ReceiveBus();
        }
        return instance;
    }

    /**
     * Must run before post, because the root forwards straight to its next node, which is null
     * until linked.
     */
    public final void wireChain() {
        this.root.setNext(this.attachmentChecker);
        this.attachmentChecker.setNext(this.updateSession);
        this.updateSession.setNext(this.success);
        this.success.setNext(this.notifyReceiver);
    }

    @Override
    public void post(final Message2 msg) {
        if (Logger.debugEnabled) {
            Logger.debug("mts.MsgReceiver", "post: msg = " + msg.toString());
        }
        this.root.post(msg);
    }


}
