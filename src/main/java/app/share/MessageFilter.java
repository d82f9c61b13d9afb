/*
 * Predicate each registry checks before handing a message over.
 */
package app.share;

// 定义消息接口
public interface MessageFilter {
    boolean accept(Message2 msg);
}
