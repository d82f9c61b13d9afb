/*
 * Transfer item that carries, besides its download record and source type, the list of share-file
 * items delivered together as one batch.
 */
package app.share;

import java.util.List;

public class BatchMessage extends TransferItem {
    public List<ShareFile.ShareFileItem> items;

    public BatchMessage(DownloadItem downloadItem, TransferTask.SourceType sourceType, List<ShareFile.ShareFileItem> list) {
        super(downloadItem, sourceType);
        this.items = list;
    }
}
