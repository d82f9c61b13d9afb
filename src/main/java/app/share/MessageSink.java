/*
 * Single entry point through which each bus accepts a message.
 */
package app.share;

public interface MessageSink {
    void post(Message2 msg);
}
