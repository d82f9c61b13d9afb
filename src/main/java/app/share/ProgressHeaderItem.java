package app.share;

/**
 * Header row of the transfer list while downloads are running: the first running download and
 * how many there are. Setters return the item so they can be chained.
 */
public class ProgressHeaderItem extends ListItem {
    private ChatMessage task;
    private int count;

    public ProgressHeaderItem setTask(ChatMessage task) {
        this.task = task;
        return this;
    }

    public ProgressHeaderItem setCount(int count) {
        this.count = count;
        return this;
    }

    /**
     * The download the header shows.
     */
    public ChatMessage getMessage() {
        return task;
    }

    public int getCount() {
        return count;
    }
}
