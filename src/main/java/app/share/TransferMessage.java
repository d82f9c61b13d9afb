/*
 * Transfer task wrapping one download item, keyed MSG. plus that item's id, so id 15 gives MSG.15.
 * Message id, direction and label are read through to the wrapped item on each call rather than
 * copied; the source type is fixed at construction.
 */
package app.share;

public final class TransferMessage extends TransferTask {
    private DownloadItem message;
    private final TransferTask.SourceType source;

    public TransferMessage(DownloadItem downloadItem, TransferTask.SourceType sourceType) {
        super(buildMessageKey(downloadItem));
        this.message = downloadItem;
        this.source = sourceType;
    }

    public static String buildMessageKey(DownloadItem downloadItem) {
        return "MSG." + downloadItem.getId();
    }

    public DownloadItem getMessage() {
        return this.message;
    }

    public String getMessageId() {
        return this.message.getMessageId();
    }

    public DownloadItem.Direction getDirection() {
        return this.message.getDirection();
    }

    @Override
    public String getLabel() {
        return this.message.getLabel();
    }
}
