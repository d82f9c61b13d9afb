/*
 * Base for entries in a chat list: each carries a fixed key plus a changeable label, sequence
 * number and timestamp, with setters that return the entry so calls can be chained. Identity rests
 * on the key alone.
 */
package app.share;

public class ChatEntry extends AbstractMediaParam {
    public String label;
    protected final String key;
    public long sequence;
    public long timestamp;

    protected ChatEntry(String key) {
        super("");
        this.key = key;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public ChatEntry setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ChatEntry setSequence(long sequence) {
        this.sequence = sequence;
        return this;
    }

    public ChatEntry setLabel(String label) {
        this.label = label;
        return this;
    }

    public final String getKey() {
        return this.key;
    }

    /**
     * Only the key is compared, so two entries with the same key are equal even when their label,
     * sequence or timestamp differ; hashCode follows the same rule, so hashed collections treat
     * such entries as one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChatEntry) {
            return this.key.equals(((ChatEntry) obj).getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }
}
