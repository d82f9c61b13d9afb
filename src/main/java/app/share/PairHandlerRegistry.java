/*
 * Keeps PairHandlers and sends each message, as either a post or a cancel, to every handler that
 * accepts it, in registration order. An exception from a handler is reported by its message and
 * does not stop the loop. The single instance is created lazily with double-checked locking on
 * this class.
 */
package app.share;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PairHandlerRegistry {
    private static volatile PairHandlerRegistry instance;

    private List<PairHandler> handlers;

    public static PairHandlerRegistry getInstance() {
        // 双重检查锁定
        if (instance == null) {
            // The second check inside the lock stops two racing threads from each building an
            // instance; volatile publishes it fully.
            synchronized (PairHandlerRegistry.class) {
                if (instance == null) {
                    instance = new PairHandlerRegistry();
                }
            }
        }
        return instance;
    }

    private PairHandlerRegistry() {
        handlers = new CopyOnWriteArrayList<>();
    }

    // 添加消息处理者
    public void addHandler(PairHandler handler) {
        handlers.add(handler);
    }

    public void removeHandler(PairHandler handler) {
        // Removes the first occurrence if present; an unknown handler changes nothing.
        handlers.remove(handler);
    }

    // 分发开始消息给所有处理者
    public void dispatchPost(Message2 msg) {
        // 防止ConcurrentModification异常
        final List<PairHandler> sharedList = new CopyOnWriteArrayList<>(handlers);
        // Iterates over a snapshot, so handlers added or removed during dispatch affect only later
        // messages.
        for (PairHandler handler : sharedList) {
            try {
                if (!handler.accept(msg)) {
                    continue;
                }
                handler.handlePost(msg);
            } catch (Exception e) {
                ErrorReporter.report(e.getMessage());
            }
        }
    }

    // 分发取消消息给所有处理者
    public void dispatchCancel(Message2 msg) {
        // 防止ConcurrentModification异常
        final List<PairHandler> sharedList = new CopyOnWriteArrayList<>(handlers);
        for (PairHandler handler : sharedList) {
            try {
                if (!handler.accept(msg)) {
                    continue;
                }
                handler.handleCancel(msg);
            } catch (Exception e) {
                ErrorReporter.report(e.getMessage());
            }
        }
    }

}
