/*
 * Facade singleton that routes messages to the four buses and forwards listener and handler
 * registration to the matching singletons. sendMessage, postMessage, postSticky and receiveMessage
 * pass the message straight to SendBus, PostBus, StickyBus and ReceiveBus. The buses are not wired
 * here; their connect and wireChain methods do that.
 */
package app.share;

import android.content.Context;

public class MessageManager {
    private static MessageManager instance;

    // 私有构造函数
    private MessageManager() {
    }

    // 使用当前类名作为锁
    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    // 资源释放方法
    public final void destroy() {
        ServiceProxy.getInstance().release();
        instance = null;
    }

    public final void sendMessage(final Message2 msg) {
        SendBus.getInstance().post(msg);
    }

    public final void postMessage(final Message2 msg) {
        PostBus.getInstance().post(msg);
    }

    public final void postSticky(final Message2 msg) {
        StickyBus.getInstance().post(msg);
    }

    public final void receiveMessage(final Message2 msg) {
        ReceiveBus.getInstance().post(msg);
    }

    /**
     * Returns what ServiceProxy.shouldIntercept says for the key.
     */
    public final boolean checkAccess(final RequestKey key) {
        return ServiceProxy.getInstance().shouldIntercept(key);
    }

    /**
     * Has no body, and the context is not used.
     */
    public final void init(Context context) {
    }

    /**
     * Only pings the service through ServiceProxy.
     */
    public final void flush() {
        ServiceProxy.getInstance().pingService();
    }

    /**
     * State listeners and event listeners both go to BadgeManager, as its two listener kinds.
     */
    public void addStateListener(BadgeManager.ChangeListener listener) {
        BadgeManager.getInstance().addListener(listener);
    }

    public void removeStateListener(BadgeManager.ChangeListener listener) {
        BadgeManager.getInstance().removeListener(listener);
    }

    public void addEventListener(BadgeManager.ActionListener listener) {
        BadgeManager.getInstance().addActionListener(listener);
    }

    public void removeEventListener(BadgeManager.ActionListener listener) {
        BadgeManager.getInstance().removeActionListener(listener);
    }

    /**
     * The static add and remove pairs register directly with the registries and PipeStatusManager,
     * so no manager instance is needed.
     */
    public static void addPairHandler(PairHandler handler) {
        PairHandlerRegistry.getInstance().addHandler(handler);
    }

    public static void removePairHandler(PairHandler handler) {
        PairHandlerRegistry.getInstance().removeHandler(handler);
    }

    public static void addSingleHandler(SingleHandler handler) {
        SingleHandlerRegistry.getInstance().addHandler(handler);
    }

    public static void removeSingleHandler(SingleHandler handler) {
        SingleHandlerRegistry.getInstance().removeHandler(handler);
    }

    public static void addTask(PipeStatusListener listener) {
        PipeStatusManager.getInstance().addListener(listener);
    }

    public static void removeTask(PipeStatusListener listener) {
        PipeStatusManager.getInstance().removeListener(listener);
    }

    public static void addMessageHandler(MessageHandler handler) {
        MessageHandlerRegistry.getInstance().addHandler(handler);
    }

    public static void removeMessageHandler(MessageHandler handler) {
        MessageHandlerRegistry.getInstance().removeHandler(handler);
    }

}
