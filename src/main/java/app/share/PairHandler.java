/*
 * Handler for the post and cancel dispatches of PairHandlerRegistry.
 */
package app.share;

// 定义消息处理接口
public interface PairHandler<T extends Message2> extends MessageFilter {
    void handlePost(T msg);

    void handleCancel(T msg);
}
