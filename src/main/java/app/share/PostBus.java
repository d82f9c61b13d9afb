/*
 * Runs posted messages through a six-node processor chain: ThumbPrepare, DigestPrepare, PrePost,
 * Trans, SendMsg, then FinalMsg. The nodes are built in the constructor but linked only by
 * connect. connect also hands the same TaskCallback2 to the DigestPrepare, PrePost and SendMsg
 * nodes. post starts each message at the first node.
 */
package app.share;

public final class PostBus implements MessageSink {
    private static PostBus instance;
    private ThumbPrepareProcessor entry;
    private DigestPrepareProcessor router;
    private PrePostProcessor dispatcher;
    private TransProcessor sorter;
    private SendMsgProcessor filter;
    private FinalMsgProcessor deliverer;

    // 私有构造函数
    private PostBus() {
        entry = new ThumbPrepareProcessor();
        router = new DigestPrepareProcessor();
        dispatcher = new PrePostProcessor();
        sorter = new TransProcessor();
        filter = new SendMsgProcessor();
        deliverer = new FinalMsgProcessor();
    }

    // 使用当前类名作为锁
    public static PostBus getInstance() {
        if (instance == null) {
            instance = new PostBus();
        }
        return instance;
    }

    /**
     * The deliverer gets no next node here, so it ends the chain.
     */
    public final void connect(TaskCallback2 callback) {
        this.entry.setNextProcessor(this.router);
        this.router.setCallback(callback);
        this.router.setNextProcessor(this.dispatcher);
        this.dispatcher.setCallback(callback);
        this.dispatcher.setNextProcessor(this.sorter);
        this.sorter.setNextProcessor(this.filter);
        this.filter.setCallback(callback);
        this.filter.setNextProcessor(this.deliverer);
    }

    @Override
    public void post(final Message2 msg) {
        // The message's toString runs only when debug logging is on.
        if (Logger.debugEnabled) {
            Logger.debug("mts.MsgPoster", "post: msg = " + msg.toString());
        }
        this.entry.process(msg);
    }
}
