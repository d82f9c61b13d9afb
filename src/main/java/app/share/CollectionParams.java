package app.share;

/**
 * Parameters of a folder transfer: the direction, the folder and the long value each file task of
 * it gets (the message id). The total is the folder's total size.
 */
public class CollectionParams extends TransferTask2 {
    public final boolean isDownload;
    public final FolderInfo folder;
    public final long option;

    public CollectionParams(boolean isDownload, FolderInfo folder, long option) {
        super(folder.getTotalSize());
        this.isDownload = isDownload;
        this.folder = folder;
        this.option = option;
    }

    @Override
    public String toString() {
        return super.toString() + ", isDownload = " + isDownload + ", folder = " + folder.getName()
                + ", files = " + folder.getItems().size();
    }
}
