/*
 * Runs messages through DigestPrepare, PrePost and UploadResult processors, in that order. connect
 * links them and gives one TaskCallback2 to the first two; post enters at the first.
 */
package app.share;

public final class StickyBus implements MessageSink {
    private static StickyBus instance;
    private DigestPrepareProcessor queue;
    private PrePostProcessor router;
    private UploadResultProcessor tail;

    // 私有构造函数
    private StickyBus() {
        queue = new DigestPrepareProcessor();
        router = new PrePostProcessor();
        tail = new UploadResultProcessor();
    }

    // 使用当前类名作为锁
    public static StickyBus getInstance() {
        if (instance == null) {
            instance = new StickyBus();
        }
        return instance;
    }

    /**
     * These nodes are separate instances from the PostBus nodes of the same classes, so each bus
     * keeps its own links and callbacks.
     */
    public final void connect(TaskCallback2 callback) {
        this.queue.setCallback(callback);
        this.queue.setNextProcessor(this.router);
        this.router.setCallback(callback);
        this.router.setNextProcessor(this.tail);
    }

    @Override
    public void post(final Message2 msg) {
        if (Logger.debugEnabled) {
            Logger.debug("mts.MsgPoster", "post: msg = " + msg.toString());
        }
        queue.process(msg);
    }


}
