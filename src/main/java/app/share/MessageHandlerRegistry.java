/*
 * Holds registered MessageHandlers and fans each message out to every handler whose accept returns
 * true. It calls the method that matches the dispatch kind: post, delete, cancel or refresh.
 * Handlers run in registration order on the caller's thread. When a handler throws, its exception
 * message is reported and dispatch moves on to the next handler.
 */
package app.share;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageHandlerRegistry {
    private static volatile MessageHandlerRegistry instance;

    /**
     * Copy-on-write, so adds and removes from other threads never disturb a loop in progress.
     */
    private List<MessageHandler> handlers;

    public static MessageHandlerRegistry getInstance() {
        // 双重检查锁定
        if (instance == null) {
            // The lock is the SingleHandlerRegistry class object, so creating this registry shares
            // a monitor with creating that one. The volatile field lets threads that skip the lock
            // see a fully built instance.
            synchronized (SingleHandlerRegistry.class) {
                if (instance == null) {
                    instance = new MessageHandlerRegistry();
                }
            }
        }
        return instance;
    }

    private MessageHandlerRegistry() {
        handlers = new CopyOnWriteArrayList<>();
    }

    // 添加消息处理者
    public void addHandler(MessageHandler handler) {
        handlers.add(handler);
    }

    /**
     * Removes one occurrence; a handler added twice stays registered once.
     */
    public void removeHandler(MessageHandler handler) {
        if (handlers.contains(handler)) {
            handlers.remove(handler);
        }
    }

    // 分发开始消息给所有处理者
    public void dispatchPost(Message2 msg) {
        // 防止ConcurrentModification异常
        final List<MessageHandler> sharedList = new CopyOnWriteArrayList<>(handlers);
        // Loops over a snapshot copy, so a handler added during dispatch first receives the next
        // message.
        for (MessageHandler handler : sharedList) {
            try {
                if (!handler.accept(msg)) {
                    continue;
                }
                handler.handlePost(msg);
            } catch (Exception e) {
                // Only the message text is reported; the loop continues with the next handler.
                ErrorReporter.report(e.getMessage());
            }
        }
    }

    // 分发删除消息给所有处理者
    public void dispatchDelete(Message2 msg) {
        // 防止ConcurrentModification异常
        final List<MessageHandler> sharedList = new CopyOnWriteArrayList<>(handlers);
        for (MessageHandler handler : sharedList) {
            try {
                if (!handler.accept(msg)) {
                    continue;
                }
                handler.handleDelete(msg);
            } catch (Exception e) {
                ErrorReporter.report(e.getMessage());
            }
        }
    }

    // 分发取消消息给所有处理者
    public void dispatchCancel(Message2 msg) {
        // 防止ConcurrentModification异常
        final List<MessageHandler> sharedList = new CopyOnWriteArrayList<>(handlers);
        for (MessageHandler handler : sharedList) {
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

    // 分发刷新消息给所有处理者
    public void dispatchRefresh(Message2 msg) {
        // 防止ConcurrentModification异常
        final List<MessageHandler> sharedList = new CopyOnWriteArrayList<>(handlers);
        for (MessageHandler handler : sharedList) {
            try {
                if (!handler.accept(msg)) {
                    continue;
                }
                handler.handleRefresh(msg);
            } catch (Exception e) {
                ErrorReporter.report(e.getMessage());
            }
        }
    }

}
