/*
 * Keeps SingleHandlers and hands each message, through handlePost only, to every handler that
 * accepts it, in registration order. A handler's exception is reported by its message and the loop
 * goes on. The instance is built lazily with double-checked locking on this class.
 */
package app.share;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SingleHandlerRegistry {
    private static volatile SingleHandlerRegistry instance;

    private List<SingleHandler> handlers;

    public static SingleHandlerRegistry getInstance() {
        // 双重检查锁定
        if (instance == null) {
            synchronized (SingleHandlerRegistry.class) {
                if (instance == null) {
                    instance = new SingleHandlerRegistry();
                }
            }
        }
        return instance;
    }

    private SingleHandlerRegistry() {
        handlers = new CopyOnWriteArrayList<>();
    }

    // 添加消息处理者
    public void addHandler(SingleHandler handler) {
        handlers.add(handler);
    }

    public void removeHandler(SingleHandler handler) {
        // Removes the first occurrence; an unregistered handler is ignored.
        handlers.remove(handler);
    }

    // 分发开始消息给所有处理者
    public void dispatchPost(Message2 msg) {
        // 防止ConcurrentModification异常
        final List<SingleHandler> sharedList = new CopyOnWriteArrayList<>(handlers);
        // Snapshot loop, so registration changes made during dispatch apply from the next message.
        for (SingleHandler handler : sharedList) {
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

}
