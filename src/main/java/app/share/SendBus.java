/*
 * Sends messages through three processors: initial, send, finish. connect links them and gives the
 * SendConnection only to the send processor; post enters at the initial processor.
 */
package app.share;

public final class SendBus implements MessageSink {
    private static SendBus instance;
    private InitialProcessor initial;
    private SendProcessor sendProcessor;
    private SendFinishProcessor finish;

    // 私有构造函数
    private SendBus() {
        initial = new InitialProcessor();
        sendProcessor = new SendProcessor();
        finish = new SendFinishProcessor();
    }

    // 使用当前类名作为锁
    public static SendBus getInstance() {
        if (instance == null) {
            instance = new SendBus();
        }
        return instance;
    }

    /**
     * The finish processor gets no next node, so it ends the chain.
     */
    public final void connect(SendConnection connection) {
        this.initial.setNextProcessor(this.sendProcessor);
        this.sendProcessor.setConnection(connection);
        this.sendProcessor.setNextProcessor(this.finish);
    }

    @Override
    public void post(final Message2 msg) {
        if (Logger.debugEnabled) {
            Logger.debug("mts.MsgSender", "post: msg = " + msg.toString());
        }
        this.initial.process(msg);
    }
}
