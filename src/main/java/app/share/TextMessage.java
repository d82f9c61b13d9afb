/*
 * Chat entry holding a text body, keyed msg_ plus the given id, or msg_ plus the current time in
 * milliseconds when no id is given. New text messages start pinned.
 */
package app.share;

public final class TextMessage extends ChatEntry {
    public boolean pinned;
    private final String content;

    public TextMessage(String content, String id) {
        super(buildMessageId(id));
        this.pinned = true;
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * The key comes from here, so two messages built from the same non-empty id are equal
     * regardless of their content.
     */
    private static String buildMessageId(String id) {
        if (StringUtils.isEmpty(id)) {
            return "msg_" + System.currentTimeMillis();
        }
        return "msg_" + id;
    }
}
