/*
 * Callbacks for chat message rows: click, an action carrying a URL string, resend, and delete.
 */
package app.share;

public interface MessageActionListener {
    void onMessageClick(ChatMessage message);
    void onMessageAction(ChatMessage message, String url);
    void onMessageResend(ChatMessage message);
    void onMessageDelete(ChatMessage message);

}
