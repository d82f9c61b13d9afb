/*
 * Base for transfer entries in the chat list: keeps a bit set of lifecycle events plus progress
 * and display switches. Download callbacks each OR a bit into flags: start 1, progress 2,
 * setProgress 4, markFailed 8, and completion all of the low eight bits. Subclasses override the
 * callbacks, getLabel and getBytes, which default to empty and zero.
 */
package app.share;

public abstract class TransferTask extends ChatEntry {
    protected int flags;
    protected long totalSize;
    protected int progress;
    protected boolean dirty = false;
    protected boolean paused = false;
    protected boolean hidden = false;
    protected boolean silent = false;
    protected boolean locked = false;

    public enum SourceType {
        EXPRESS,
        HISTORY,
        CLOUD,
        SZONE,
        PEER
    }

    public enum TaskState {
        CANCELED,
        RETRY,
        PROGRESSING,
        FINISHED,
        FAILED
    }

    public TransferTask setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    public TransferTask setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public TransferTask setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public int getProgress() {
        return this.progress;
    }

    /**
     * Bits are only ever added; clearFlags is the only way to reset them.
     */
    public void addFlag(int flag) {
        this.flags = flag | this.flags;
    }

    /**
     * True if any bit of the argument is set, not all of them: after only onStarted, hasFlag(3) is
     * true and hasFlag(2) is false.
     */
    public boolean hasFlag(int flag) {
        return (flag & this.flags) != 0;
    }

    public void onStarted(DownloadItem downloadItem) {
        addFlag(1);
    }

    public void onProgressed(DownloadItem downloadItem, long current, long total) {
        addFlag(2);
    }

    public void setProgress(int progress) {
        addFlag(4);
        this.progress = progress;
    }

    public void markFailed() {
        addFlag(8);
    }

    // Completion sets every state flag at once.
    public void onCompleted(DownloadItem downloadItem, boolean succeeded, DownloadException downloadException) {
        addFlag(255);
    }

    public void clearFlags() {
        this.flags = 0;
    }

    public String getLabel() {
        return "";
    }

    public long getBytes() {
        return 0L;
    }

    protected TransferTask(String key) {
        super(key);
    }
}
