/*
 * Handler that takes all four dispatch kinds of MessageHandlerRegistry.
 */
package app.share;

// 定义消息处理接口
public interface MessageHandler<T extends Message2> extends MessageFilter {
    void handlePost(T msg);

    void handleCancel(T msg);

    void handleRefresh(T msg);

    void handleDelete(T msg);
}
